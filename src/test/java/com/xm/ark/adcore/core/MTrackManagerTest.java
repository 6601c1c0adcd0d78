/*
 * Tests the M_prepare, M_get and M_show funnel events that an AdWorker reports. Each test serves a
 * config for its own position id, builds a worker with a banner container and drives load and
 * show. It then filters the shared event log by posId. The first test checks that one session id
 * ties all three events. The second checks that a show requested while a timed-out load is still
 * pending is reported only after the late ad fills, and then as a failed show.
 */
package com.xm.ark.adcore.core;

import static com.xm.ark.SdkTests.awaitMain;
import static com.xm.ark.adcore.ad.TestAds.events;
import static com.xm.ark.adcore.ad.TestAds.serveConfig;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTrackManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestAds.startSdk();
        // The served configs name "T4" as their adPlatform, so this registered test source is the
        // one that answers the loads.
        AdSource.register(new TestAdSource("T4"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The scene tag comes from the position id; for "50" it is "scene-50", which the first test
     * reads back as sceneTag.
     */
    private AdWorker worker(String posId) {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(new FrameLayout(activity));
        params.setAdScene("scene-" + posId);
        return new AdWorker(activity, new SceneAdRequest(posId), params, null);
    }

    /**
     * Events from every position share one log, so only those whose posId matches are kept; an
     * event without posId never matches.
     */
    private static List<JSONObject> eventsOf(String name, String posId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events(name)) {
            if (posId.equals(event.optString("posId"))) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void reportsThePrepareGetShowFunnelOfOneSession() throws Exception {
        serveConfig("50", "{\"adConfig\":[{\"adId\":\"ok-50\",\"adPlatform\":\"T4\"}]}");
        AdWorker worker = worker("50");

        worker.trackMPrepare();
        worker.load();
        awaitMain(worker::isFinished);
        worker.trackMGet();
        worker.show(activity);

        // The events are reported asynchronously, so the test waits until all three have arrived
        // before reading the session ids.
        awaitMain(() -> eventsOf("M_show", "50").size() == 1 && eventsOf("M_prepare", "50").size() == 1
                && eventsOf("M_get", "50").size() == 1);
        String sessionId = eventsOf("M_prepare", "50").get(0).getString("sessionId");
        assertEquals("scene-50", eventsOf("M_prepare", "50").get(0).getString("sceneTag"));
        assertEquals(sessionId, eventsOf("M_get", "50").get(0).getString("sessionId"));
        assertEquals(sessionId, eventsOf("M_show", "50").get(0).getString("sessionId"));
        assertEquals(4, eventsOf("M_get", "50").get(0).getInt("stage"));
    }

    @Test
    public void aShowHeldBackByATimedOutLoadIsReportedWhenTheLoadFinishes() throws Exception {
        serveConfig("51", "{\"maxWaitMs\":100,\"adConfig\":[{\"adId\":\"late-51\",\"adPlatform\":\"T4\"}]}");
        AdWorker worker = worker("51");

        worker.load();
        // Waits until the stratify group exists, so the load has really started before the clock
        // is moved on.
        awaitMain(() -> worker.getStratifyGroup() != null);
        // Moving the main looper on 100 ms reaches the config's maxWaitMs of 100, so the load
        // times out while the "late-51" ad is still outstanding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        worker.trackMGet();
        worker.show(activity);
        awaitMain(() -> eventsOf("M_get", "51").size() == 1);
        // Gives a premature M_show time to appear, so the zero count shows the show really was
        // held back.
        Thread.sleep(200);
        assertEquals(0, eventsOf("M_show", "51").size());

        // Filling the waiting request lets the timed-out load finish, which releases the held
        // M_show.
        TestAdSource.waiting.fill();

        awaitMain(() -> eventsOf("M_show", "51").size() == 1);
        assertEquals(false, eventsOf("M_show", "51").get(0).getBoolean("showSuccess"));
    }
}
