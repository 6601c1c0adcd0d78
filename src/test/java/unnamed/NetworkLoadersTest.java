/*
 * Each test serves a position with two config entries, the first set up to fail. It checks that
 * the AdWorker falls through to the second network's loader, writes the first failure into its
 * debug message, reports the eCPM from the config's ecpmPrice and delivers the listener callbacks
 * in order. The config field standInError makes the stub ad network fail that code position with
 * the given message. Banners and splashes are placed in the container, while CSJ videos are shown
 * over the activity's content.
 */
package unnamed;

import static com.xm.ark.SdkTests.awaitMain;
import static com.xm.ark.adcore.ad.TestAds.serveConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xm.ark.adcore.ad.RecordingListener;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The network loaders, as the SDK's init registers their sources, through an AdWorker.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLoadersTest {
    /**
     * The listener given to every worker; events is its list of callback names in firing order.
     */
    private final RecordingListener recorder = new RecordingListener();
    private final List<String> events = recorder.events;
    private Activity activity;
    private FrameLayout container;
    private AdWorker worker;

    @Before
    public void setUp() throws Exception {
        TestAds.startSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The container becomes the content view, so an ad shown over the content sits next to it.
        activity.setContentView(container);
    }

    /** Loads the position and shows its ad; the shown ad is the container's child. */
    private ViewGroup loadAndShow(String posId, String config) {
        serveConfig(posId, config);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        worker = new AdWorker(activity, new SceneAdRequest(posId), params, recorder);
        worker.load();
        // Waits for the first callback, so show runs only after the fallback has settled.
        awaitMain(() -> !events.isEmpty());
        worker.show(activity);
        // The first child is the shown ad's placeholder, cast so its own children can be reached.
        return (ViewGroup) container.getChildAt(0);
    }

    @Test
    public void anUnsupportedCsjPositionFallsToAMeishuBannerThatReportsItsEvents() {
        // CSJ rejects adType 4 as no longer supported, so the Meishu entry loads at price 3.5.
        ViewGroup banner = loadAndShow("60", "{\"adConfig\":[{\"adId\":\"csj-60\",\"adPlatform\":\"CSJ\",\"adType\":4},"
                + "{\"adId\":\"ms-60\",\"adPlatform\":\"Meishu\",\"ecpmPrice\":3.5}]}");
        // Tapping the banner gives "clicked"; its second child is the close control, which gives
        // "closed" and takes the banner out of the container.
        banner.performClick();
        banner.getChildAt(1).performClick();

        assertEquals(List.of("loaded", "showed", "clicked", "closed"), events);
        assertEquals(0, container.getChildCount());
        assertTrue(worker.getDebugMessage(), worker.getDebugMessage().contains("代码位[csj-60]加载失败：该广告类型已不支持"));
        assertEquals("ms-60", worker.getLoader().getStatisticsAdBean().getAderIds());
        assertEquals(3.5, worker.getEcpm(), 0);
    }

    @Test
    public void aFailedCsjFullScreenVideoFallsToACsjRewardVideoShownOverTheActivity() {
        // The CSJ full-screen entry (adType 5) fails with "no ad", so the CSJ reward video (adType
        // 2) loads.
        loadAndShow("62", "{\"adConfig\":[{\"adId\":\"csj-62\",\"adPlatform\":\"CSJ\",\"adType\":5,\"standInError\":\"no ad\"},"
                + "{\"adId\":\"csj-r62\",\"adPlatform\":\"CSJ\",\"adType\":2,\"ecpmPrice\":8.5}]}");
        // Closing the overlay makes the stub report the reward, the video's end and the close, in
        // that order.
        TestAds.closeAdOver(activity);

        assertEquals(List.of("loaded", "showed", "rewarded", "video finished", "closed"), events);
        // After the close, only the container is left in the content view.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(worker.getDebugMessage(), worker.getDebugMessage().contains("代码位[csj-62]加载失败：穿山甲全屏广告回调错误, code = 40000 ， msg = no ad"));
        // 8.5 matches the config's ecpmPrice; the stub gives this price as Math.round(8.5 × 100) =
        // 850 cents.
        assertEquals(8.5, worker.getEcpm(), 0);
    }

    @Test
    public void aFailedMeishuBannerFallsToABaiduSplashAtBaidusPrice() {
        // Meishu fails with "no ad", so the Baidu splash loads; nothing is tapped, so "clicked"
        // never appears.
        ViewGroup splash = loadAndShow("61", "{\"adConfig\":[{\"adId\":\"ms-61\",\"adPlatform\":\"Meishu\",\"standInError\":\"no ad\"},"
                + "{\"adId\":\"bd-61\",\"adPlatform\":\"baidu\",\"adType\":2,\"ecpmPrice\":12.5}]}");
        // The splash's second child is the skip control, which dismisses it and gives "closed".
        splash.getChildAt(1).performClick();

        assertEquals(List.of("loaded", "showed", "closed"), events);
        // The Baidu stub gives this price as round(12.5 × 100) = "1250" cents.
        assertEquals(12.5, worker.getEcpm(), 0);
        assertTrue(worker.getDebugMessage(), worker.getDebugMessage().contains("code = 40000 ， msg = no ad"));
    }
}
