/*
 * Checks that ImpressionLimiter blocks a second show of the same code position inside its
 * interval. A T3 code in a type-7 position gets a 30-second limit. The test then loads and shows
 * three times, at 0, 10 and 31 seconds of main-looper time. The listener records each round's
 * outcome, so the expected order is showed, limited, showed.
 */
package com.xm.ark.adcore.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.listener.SimpleAdListener;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImpressionLimiterTest {
    /**
     * One entry per show attempt, in call order.
     */
    private final List<String> shows = new ArrayList<>();

    private void loadAndShow(Activity activity) throws InterruptedException {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(new FrameLayout(activity));
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("40"), params, new SimpleAdListener() {
            @Override
            public void onAdShowed() {
                shows.add("showed");
            }

            @Override
            public void onAdShowFailed(ErrorInfo errorInfo) {
                shows.add("limited");
            }
        });
        worker.load();
        SdkTests.awaitMain(worker::isFinished);
        worker.show(activity);
    }

    @Test
    public void aCodePositionShowsAgainOnlyAfterItsInterval() throws Exception {
        TestAds.startSdk();
        AdSource.register(new TestAdSource("T3"));
        // adPositionType 7 is what ties this position to the limit rule for positionType "7".
        TestAds.serveConfig("40", "{\"adPositionType\":7,\"adConfig\":[{\"adId\":\"ok-i1\",\"adPlatform\":\"T3\"}]}");
        ImpressionLimiter.initConfig(JSON.parseObject("{\"impressionLimits\":[{\"positionType\":\"7\","
                + "\"sourceLimits\":[{\"sourceType\":\"T3\",\"limitBidding\":true,\"intervalSeconds\":30}]}]}",
                GlobalConfigBean.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        loadAndShow(activity);
        // Ten seconds is inside the 30-second interval, so the next show is refused through
        // onAdShowFailed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        loadAndShow(activity);
        // The total is now 31 seconds, past the interval, so the third show succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        loadAndShow(activity);

        assertEquals(List.of("showed", "limited", "showed"), shows);
    }
}
