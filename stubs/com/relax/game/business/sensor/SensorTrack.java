/*
 * Stand-in for the business SDK's (com.relax.game, not served) timed analytics event: hands the
 * event on to the analytics stand-in with the time it happened.
 */
package com.relax.game.business.sensor;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class SensorTrack {

    public static void sensorNeedTimeCy(String eventName) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("time", System.currentTimeMillis());
        } catch (Exception ignored) {
            // only for a non-finite number
        }
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }
}
