package com.xm.ark.adcore.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.net.NetUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The SDK for ad tests: M-track on, its hosts pointed at a stand-in server that serves the
 * position configs and receives the statistics.
 */
public final class TestAds {
    private static StandInServer server;

    public static void startSdk() throws IOException {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty(NetUrlBuilder.HOST_PROPERTY, server.url());
        }
        SceneAdParams params = new SceneAdParams();
        params.setEnableMTrack(true);
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), params);
    }

    public static void serveConfig(String posId, String json) {
        server.reply("/commerce_ad_service/api/ad/position/config/" + posId, json);
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * The properties of the statistics events of this name that the stand-in received.
     */
    public static List<JSONObject> events(String name) {
        List<JSONObject> events = new ArrayList<>();
        for (StandInServer.Received received : server.requests()) {
            try {
                JSONObject body = new JSONObject(received.body);
                if (received.path.endsWith("/api/track") && name.equals(body.optString("event"))) {
                    events.add(body.optJSONObject("properties"));
                }
            } catch (JSONException e) {
                // not a statistics event
            }
        }
        return events;
    }
}
