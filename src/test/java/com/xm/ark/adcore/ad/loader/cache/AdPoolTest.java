/*
 * Tests the shared normal ad pool. Each test restarts the SDK, which empties the pools, registers
 * T7 and serves two type-7 positions. load() waits for the load to finish but does not show, so
 * the loaded ad stays in the pool. The tests cover reuse by a second worker, removal and tracking
 * on show, and expiry after 31 minutes of main-looper time.
 */
package com.xm.ark.adcore.ad.loader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdPoolTest {
    /**
     * The same static pool that TestAds.startSdk clears.
     */
    private final ISharePoolCache pool = BaseAdCache.getNormalPoolCache();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestAds.startSdk();
        AdSource.register(new TestAdSource("T7"));
        TestAds.serveConfig("71", "{\"adPositionType\":7,\"adConfig\":[{\"adId\":\"ok-p1\",\"adPlatform\":\"T7\"}]}");
        // The shown ad is of another code position: the show limiter's record outlives the test.
        TestAds.serveConfig("72", "{\"adPositionType\":7,\"adConfig\":[{\"adId\":\"ok-p2\",\"adPlatform\":\"T7\"}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdWorker load(String posId) {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(new FrameLayout(activity));
        AdWorker worker = new AdWorker(activity, new SceneAdRequest(posId), params, null);
        worker.load();
        SdkTests.awaitMain(worker::isFinished);
        return worker;
    }

    @Test
    public void aSecondWorkerIsServedFromThePool() {
        AdWorker first = load("71");
        AdWorker second = load("71");
        // The second worker is ready with the very same loader, so it came from the pool and not
        // from a new load.
        assertTrue(second.isReady());
        assertSame(first.getLoader(), second.getLoader());
    }

    @Test
    public void aShownPooledAdLeavesItsPool() {
        // The first load fills the pool. The second worker's show must take the ad out of it.
        load("72");
        assertTrue(pool.hasAdLoader("72"));
        load("72").show(activity);
        assertFalse(pool.hasAdLoader("72"));
        // The pool event is sent asynchronously, so the test waits for it. The event names the
        // code position ok-p2.
        SdkTests.awaitMain(() -> TestAds.events("ad_cache_pool").size() == 1);
        assertEquals("ok-p2", TestAds.events("ad_cache_pool").get(0).optString("cachePositionId"));
    }

    @Test
    public void anExpiredAdIsDroppedAndLoadedAnew() {
        AdWorker first = load("71");
        // 31 minutes of looper time push the first ad past its expiry. The next load replaces it,
        // leaving one entry that holds the new loader.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        AdWorker second = load("71");
        assertNotSame(first.getLoader(), second.getLoader());
        assertEquals(1, pool.getLoaderSet("71").size());
        assertSame(second.getLoader(), pool.getLoaderSet("71").iterator().next().adLoader);
    }
}
