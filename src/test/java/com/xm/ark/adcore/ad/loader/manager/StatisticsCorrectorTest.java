/*
 * Checks that StatisticsCorrector holds ad-source statistics until a bidding ecpm table arrives,
 * then reports each held bean with the table's levels filled in. Two beans go in before the table:
 * an ordinary one with priority "1" and a bid one with priority "bid". Nothing may be reported
 * while the table is missing. Once onBiddingEcpmTableReady runs, both reports appear. The ordinary
 * one carries bidLevel and wtfLevel, and the bid one carries only bidLevel.
 */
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

    /**
     * Every bean gets ecpm 8. That lies inside the strategy row's 0..20 bid price range and its
     * 5..15 ecpm gap interval, and the level assertions below depend on it.
     */
    private static StatisticsAdBean bean(String placementId, String sourceId, String priority) {
        StatisticsAdBean bean = new StatisticsAdBean();
        bean.setPlacementId(placementId);
        bean.setSourceId(sourceId);
        bean.setPriority(priority);
        bean.setAdEcpm(8);
        return bean;
    }

    @Test
    public void aHeldAdSourceEventIsReportedWithItsBidFieldsOnceTheTableArrives() throws Exception {
        TestAds.startSdk();
        StatisticsCorrector corrector = new StatisticsCorrector();
        corrector.onAdSourceStatistic(bean("ok-s1", "T8", "1"), 0, "ok-s1");
        // A bid item held after it gets the bid fields but no interval of its own.
        corrector.onAdSourceStatistic(bean("ok-s2", "T9", "bid"), 1, "ok-s2");
        // The pause gives any early report time to reach the event log, so the empty check below
        // really shows the beans were held.
        Thread.sleep(300);
        assertTrue(TestAds.events("ad_source").isEmpty());

        AutoStrategyConfig.AutoStrategyConfigTables strategy = JSON.parseObject("{\"autoStrategyId\":\"s81\","
                + "\"adAutoStrategyTables\":[{\"abscissa\":1,\"bidPriceLow\":0,\"bidPriceHigh\":20,"
                + "\"ecpmIntervals\":[{\"ordinate\":2,\"ecpmGapLow\":5,\"ecpmGapHigh\":15}]}]}",
                AutoStrategyConfig.AutoStrategyConfigTables.class);
        // The strategy has one row with abscissa 1 and one interval with ordinate 2; these are the
        // bidLevel and wtfLevel values the assertions expect.
        corrector.onBiddingEcpmTableReady(Collections.singletonMap("EMPTY",
                LoaderManager.createEntry(5, strategy, 1, 0, "EMPTY")), 1);
        SdkTests.awaitMain(() -> TestAds.events("ad_source").size() == 2);
        // The two reports go out on worker threads, so they may arrive in either order.
        JSONObject event = TestAds.events("ad_source").get(0);
        JSONObject bidEvent = TestAds.events("ad_source").get(1);
        // Puts the ordinary bean's event in event and the bid bean's in bidEvent, whatever order
        // they arrived in.
        if (!"ok-s1".equals(event.getString("placementId"))) {
            JSONObject first = event;
            event = bidEvent;
            bidEvent = first;
        }
        assertEquals(1, event.getInt("bidLevel"));
        assertEquals(2, event.getInt("wtfLevel"));
        assertEquals("ok-s2", bidEvent.getString("placementId"));
        assertEquals(1, bidEvent.getInt("bidLevel"));
        // optInt gives 0 when the field is absent, so this accepts a bid report that has no
        // wtfLevel at all.
        assertEquals(0, bidEvent.optInt("wtfLevel"));
    }
}
