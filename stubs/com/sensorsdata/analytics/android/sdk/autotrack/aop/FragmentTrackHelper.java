/*
 * Stand-in for the Sensors Data SDK's fragment auto-track hooks: records each page event with the
 * fragment's class name.
 */
package com.sensorsdata.analytics.android.sdk.autotrack.aop;

import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class FragmentTrackHelper {

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle bundle) {
        track("fragment_view_created", fragment, true);
    }

    public static void trackFragmentResume(Object fragment) {
        track("fragment_resume", fragment, true);
    }

    public static void trackFragmentPause(Object fragment) {
        track("fragment_pause", fragment, false);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        track("fragment_hidden_changed", fragment, !hidden);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        track("fragment_visible_hint", fragment, isVisibleToUser);
    }

    /**
     * Every hook becomes its own event with a visible flag, where the Sensors Data SDK tracks a
     * fragment only as a page view ($AppViewScreen), when it becomes visible and fragment
     * auto-track is on.
     */
    private static void track(String event, Object fragment, boolean visible) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("fragment", fragment.getClass().getName());
            properties.put("visible", visible);
        } catch (Exception ignored) {
            // only for a non-finite number
        }
        SensorsDataAPI.sharedInstance().track(event, properties);
    }
}
