/*
 * Tests AdWorkerExt against two registered TestAdSource platforms. A failing first config entry
 * falls through to the next, a reward video limit from RiskControlHelper blocks a load over it,
 * and a gyroscope turn while a reward video shows is reported on close. Each test serves a
 * position config, builds the worker with loadedExt, then drives show, clicks and closes by hand.
 * Listener callbacks land as strings in the shared recorder list, while reported statistics are
 * read by name through TestAds.events.
 */
package com.xm.ark.ext;

import static com.xm.ark.SdkTests.awaitMain;
import static com.xm.ark.adcore.ad.TestAds.events;
import static com.xm.ark.adcore.ad.TestAds.serveConfig;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.FrameLayout;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.RecordingListener;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdWorkerExtTest {
    /**
     * Every worker gets this listener; events is the same list, so assertions see the callbacks in
     * the order they fired.
     */
    private final RecordingListener recorder = new RecordingListener();
    private final List<String> events = recorder.events;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        TestAds.startSdk();
        // The configs below pick a source by naming one of these platforms in adPlatform.
        AdSource.register(new TestAdSource("CSJ"));
        AdSource.register(new TestAdSource("T2"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    private AdWorkerExt loadedExt(String posId) throws InterruptedException {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        AdWorkerExt ext = new AdWorkerExt(activity, new SceneAdRequest(posId), params, recorder);
        ext.loadAd();
        // loadAd returns before the load ends; waiting for the first callback, "loaded" or
        // "failed", means the returned worker has settled.
        awaitMain(() -> !events.isEmpty());
        return ext;
    }

    @Test
    public void fallsBackToTheSecondSourceAndShowsIntoTheContainer() throws Exception {
        // Only ok-2 on T2 is expected to load, so the ad that is shown proves the fallback from
        // fail-1 on CSJ.
        serveConfig("10", "{\"adConfig\":[{\"adId\":\"fail-1\",\"adPlatform\":\"CSJ\"},"
                + "{\"adId\":\"ok-2\",\"adPlatform\":\"T2\"}]}");

        AdWorkerExt ext = loadedExt("10");
        ext.show(activity);
        container.getChildAt(0).performClick();
        TestAdSource.lastShown.close();

        assertEquals("ok-2", container.getChildAt(0).getTag());
        // No "failed" reaches the listener for fail-1, so a fallback that succeeds reports only
        // the ad that loaded.
        assertEquals(List.of("loaded", "showed", "clicked", "closed"), events);
    }

    @Test
    public void theRewardVideoLimitBlocksALoadOverIt() throws Exception {
        serveConfig("20", "{\"adConfig\":[{\"adId\":\"ok-20\",\"adPlatform\":\"CSJ\",\"adType\":2}]}");
        // Risk control is on for position 20 only, with a limit of one reward video; the adType 2
        // above makes the position a reward video.
        RiskControlHelper.setRiskControl(activity, true, Collections.singletonList("20"),
                "{\"rewardVideoLimitCount\":1,\"riskLevel\":\"high\"}");

        AdWorkerExt ext = loadedExt("20");
        ext.show(activity);
        // After one reward video the count is 1, equal to the limit of 1, so this second load
        // fails with the limit message instead of loading.
        ext.loadAd();

        assertEquals(List.of("loaded", "showed", "failed 因风控等级限制，今日激励视频请求超过限制次数，无法加载"), events);
        // The risk_control_ad report may arrive after the failure callback, so it is awaited
        // separately.
        awaitMain(() -> !events("risk_control_ad").isEmpty());
        assertEquals(1, events("risk_control_ad").get(0).getInt("current_reward_video_count"));
    }

    @Test
    public void aTurnDuringARewardVideoIsReportedWhenItCloses() throws Exception {
        serveConfig("21", "{\"adConfig\":[{\"adId\":\"ok-21\",\"adPlatform\":\"CSJ\",\"adType\":2}]}");
        // An empty risk config sets no limit, so the load succeeds and only the sensor report is
        // checked.
        RiskControlHelper.setRiskControl(activity, true, Collections.singletonList("21"), "{}");
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyroscope);

        AdWorkerExt ext = loadedExt("21");
        ext.show(activity);
        // Two readings one second apart, each turning at 1 rad/s about the x axis, are sent while
        // the video shows; the timestamps are in nanoseconds.
        for (long second = 1; second <= 2; second++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1f, 0f, 0f})
                    .setTimestamp(second * 1_000_000_000L).build());
        }
        // The turn is reported only once the video closes, so the close comes before the wait.
        TestAdSource.lastShown.close();

        awaitMain(() -> !events("risk_reward_video").isEmpty());
        assertEquals(true, events("risk_reward_video").get(0).getBoolean("gyroscope_changed"));
    }
}
