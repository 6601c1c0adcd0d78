/*
 * Stand-in for the Sensors Data SDK's click auto-track hook: records the click as an event.
 */
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

import org.json.JSONObject;

public class SensorsDataAutoTrackHelper {

    /**
     * The click is recorded as "view_click" with only the view's numeric id, where the Sensors
     * Data SDK tracks it as $AppClick with the element's properties.
     */
    public static void trackViewOnClick(View view) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("view_id", view == null ? View.NO_ID : view.getId());
        } catch (Exception ignored) {
            // only for a non-finite number
        }
        SensorsDataAPI.sharedInstance().track("view_click", properties);
    }
}
