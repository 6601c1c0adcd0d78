package com.xm.ark.adcore.ad.loader.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatisticsCorrectorTest {

    @Test
    public void aHeldAdSourceEventIsReportedWithItsBidFieldsOnceTheTableArrives() throws Exception {
        TestAds.startSdk();
        StatisticsCorrector corrector = new StatisticsCorrector();
        StatisticsAdBean bean = new StatisticsAdBean();
        bean.setPlacementId("ok-s1");
        bean.setSourceId("T8");
        bean.setPriority("1");
        bean.setAdEcpm(8);
        corrector.onAdSourceStatistic(bean, 0, "ok-s1");
        Thread.sleep(300);
        assertTrue(TestAds.events("ad_source").isEmpty());

        AutoStrategyConfig.AutoStrategyConfigTables strategy = JSON.parseObject("{\"autoStrategyId\":\"s81\","
                + "\"adAutoStrategyTables\":[{\"abscissa\":1,\"bidPriceLow\":0,\"bidPriceHigh\":20,"
                + "\"ecpmIntervals\":[{\"ordinate\":2,\"ecpmGapLow\":5,\"ecpmGapHigh\":15}]}]}",
                AutoStrategyConfig.AutoStrategyConfigTables.class);
        corrector.onBiddingEcpmTableReady(Collections.singletonMap("EMPTY",
                LoaderManager.createEntry(5, strategy, 1, 0, "EMPTY")), 1);
        SdkTests.awaitMain(() -> TestAds.events("ad_source").size() == 1);
        JSONObject event = TestAds.events("ad_source").get(0);
        assertEquals(1, event.getInt("bidLevel"));
        assertEquals(2, event.getInt("wtfLevel"));
        assertEquals("ok-s1", event.getString("placementId"));
    }
}
