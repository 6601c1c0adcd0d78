package com.xm.ark.adcore.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.loader.cache.BaseAdCache;
import com.xm.ark.adcore.core.SceneAdParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandInAdNetwork;
import standin.StandInServer;

/**
 * The SDK for ad tests: M-track on, its hosts pointed at a stand-in server that serves the
 * position configs, which the ad networks' stand-ins answer too, and receives the statistics.
 */
public final class TestAds {
    /**
     * Null until startSdk runs, and replaced by every later startSdk call, so helpers always talk
     * to the newest server.
     */
    private static StandInServer server;

    public static StandInServer startSdk() throws IOException {
        SceneAdParams params = new SceneAdParams();
        params.setEnableMTrack(true);
        server = SdkTests.startSdk(params);
        // The pools are static: no test is served the ads an earlier test loaded.
        BaseAdCache.getNormalPoolCache().getPools().clear();
        return server;
    }

    public static StandInServer server() {
        return server;
    }

    public static void serveConfig(String posId, String json) {
        server.reply("/commerce_ad_service/api/ad/position/config/" + posId, json);
        StandInAdNetwork.supply(json);
    }

    /**
     * The properties of the statistics events of this name that the stand-in received.
     */
    public static List<JSONObject> events(String name) {
        List<JSONObject> events = new ArrayList<>();
        for (StandInServer.Received received : server.requests()) {
            try {
                // A body that is not JSON throws here and is skipped. A JSON body on another path
                // is parsed, then dropped by the path check below.
                JSONObject body = new JSONObject(received.body);
                // optString gives an empty string when "event" is missing, so such bodies never
                // match a real event name.
                if (received.path.endsWith("/api/track") && name.equals(body.optString("event"))) {
                    // optJSONObject returns null when "properties" is absent, so the list can hold
                    // nulls.
                    events.add(body.optJSONObject("properties"));
                }
            } catch (JSONException e) {
                // not a statistics event
            }
        }
        return events;
    }

    /**
     * Waits for the full-screen ad the CSJ stand-in shows over the activity and closes it from its
     * close button.
     */
    public static void closeAdOver(Activity activity) {
        // The ad counts as shown once the content view has more than one child. The newest child
        // is taken as the ad, and its second child as the close button that gets clicked.
        ViewGroup content = activity.findViewById(android.R.id.content);
        SdkTests.awaitMain(() -> content.getChildCount() > 1);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
    }
}
