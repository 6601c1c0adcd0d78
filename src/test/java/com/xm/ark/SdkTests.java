/*
 * Provides shared helpers for tests of the ad SDK. startSdk launches a local server, routes the
 * SDK's host to it through a system property, and then inits AdConfigSwitch. The two await helpers
 * alternate idling the main looper with 20 ms sleeps, so work finished on background threads gets
 * posted and run. Both await helpers give up after 5 s with an AssertionError.
 */
package com.xm.ark;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.net.NetUrlBuilder;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.StandInServer;

/**
 * Starts the server stand-in, points the SDK's hosts at it and inits the SDK, as the app does.
 */
public final class SdkTests {

    private SdkTests() {
    }

    public static StandInServer startSdk(SceneAdParams params) throws IOException {
        StandInServer server = StandInServer.start();
        // Set before init, so the SDK's network layer builds its URLs against the local server.
        System.setProperty(NetUrlBuilder.HOST_PROPERTY, server.url());
        // Keeps a product id the caller has set and falls back to "15100" only when none is given.
        params.setPrdId(params.getPrdId() == null ? "15100" : params.getPrdId());
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), params);
        return server;
    }

    /** Runs the main looper until the server got a request for the path, for up to 5 s. */
    public static StandInServer.Received awaitRequest(StandInServer server, String path) {
        // The whole request list is rescanned after each idle, so a request sent before the call
        // is found on the first pass. The first match by path is returned.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Received received : server.requests()) {
                if (received.path.equals(path)) {
                    return received;
                }
            }
            sleep();
        }
        throw new AssertionError("no request for " + path);
    }

    /** Runs the main looper until the condition holds, for up to 5 s. */
    public static void awaitMain(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before the clock, so a condition that is already true returns
        // without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, because the helpers have no other way to
            // report it.
            throw new AssertionError(e);
        }
    }
}
