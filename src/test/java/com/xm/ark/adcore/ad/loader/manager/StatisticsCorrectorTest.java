package com.xm.ark.adcore.ad.loader.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsCorrectorTest {

    @Test
    public void aHeldAdSourceEventIsReportedWithItsBidFieldsOnceTheStrategyTableArrives() throws Exception {
        TestAds.startSdk();
        AdSource.register(new TestAdSource("T8"));
        TestAds.serveConfig("81", "{\"autoStrategyId\":\"s81\",\"autoStrategyType\":1,"
                + "\"adConfig\":[{\"adId\":\"ok-s1\",\"adPlatform\":\"T8\",\"ecpmPrice\":8}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(new FrameLayout(activity));
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("81"), params, null);
        worker.load();
        SdkTests.awaitMain(worker::isFinished);
        Thread.sleep(300);
        assertTrue(TestAds.events("ad_source").isEmpty());

        AutoStrategyCache.cacheAndSave(JSON.parseObject("{\"autoV2Strategies\":[{\"autoStrategyId\":\"s81\","
                + "\"adAutoStrategyTables\":[{\"abscissa\":1,\"bidPriceLow\":0,\"bidPriceHigh\":20,"
                + "\"ecpmIntervals\":[{\"ordinate\":2,\"ecpmGapLow\":5,\"ecpmGapHigh\":15}]}]}]}", AutoStrategyConfig.class));
        worker.show(activity);
        SdkTests.awaitMain(() -> TestAds.events("ad_source").size() == 1);
        JSONObject event = TestAds.events("ad_source").get(0);
        assertEquals(1, event.getInt("bidLevel"));
        assertEquals(2, event.getInt("wtfLevel"));
        assertEquals("ok-s1", event.getString("placementId"));
    }
}
