/*
 * Stand-in for the Sensors Data analytics SDK, which is not served: it sends nothing and records
 * each event it is given, in order.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    /** The events tracked so far, each as {"event": name, "properties": {...}}. */
    public final List<JSONObject> events = new ArrayList<>();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", properties == null ? new JSONObject() : properties);
        } catch (Exception ignored) {
            // JSONObject.put throws only for a null name or a non-finite number
        }
        events.add(event);
    }
}
