/*
 * Robolectric tests of bidding loads. Each test starts the SDK, registers two TestAdSource
 * networks and an S2S network, and serves a position config. It then loads an AdWorker until
 * finished and shows it. TestAdSource.lastShown tells which code position won. The S2S loaders
 * write their win and loss notices into a static list that the tests compare as prices in cents.
 */
package com.xm.ark.adcore.ad.loader;

import static com.xm.ark.SdkTests.awaitMain;
import static com.xm.ark.adcore.ad.TestAds.serveConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.loader.cache.CacheConfigStore;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BiddingLoadTest {
    /**
     * Static so that loaders created inside the static nested S2sSource can write to it. It is
     * cleared before each test.
     */
    private static final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestAds.startSdk();
        AdSource.register(new TestAdSource("T6A"));
        AdSource.register(new TestAdSource("T6B"));
        AdSource.register(new S2sSource());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // lastShown is static, so it is reset here; otherwise a winner left over from an earlier
        // test could pass the check.
        TestAdSource.lastShown = null;
        notices.clear();
    }

    /**
     * Show is called only after the load has finished, so the worker already holds its winning
     * loader.
     */
    private AdWorker loadAndShow(String posId) {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(new FrameLayout(activity));
        AdWorker worker = new AdWorker(activity, new SceneAdRequest(posId), params, null);
        worker.load();
        awaitMain(worker::isFinished);
        worker.show(activity);
        return worker;
    }

    @Test
    public void bidPricesGoToTheServerAndItsWaterfallCompetesWithTheBidders() throws Exception {
        // Type 4 with two bidders, marked property 5, priced 8 on T6A and 12 on T6B.
        serveConfig("60", "{\"autoStrategyType\":4,\"adConfig\":["
                + "{\"adId\":\"ok-a\",\"adPlatform\":\"T6A\",\"property\":5,\"ecpmPrice\":8},"
                + "{\"adId\":\"ok-b\",\"adPlatform\":\"T6B\",\"property\":5,\"ecpmPrice\":12}]}");
        // The server's bid reply is a waterfall code, ok-w, priced 15.
        TestAds.server().reply("/commerce_ad_service/api/ad/position/bid/60",
                "{\"adConfig\":[{\"adId\":\"ok-w\",\"adPlatform\":\"T6A\",\"ecpmPrice\":15}]}");

        loadAndShow("60");

        // The bid request reports each bidder's price keyed by platform. The shown ad is ok-w,
        // because its 15 beats both 8 and 12.
        JSONObject ecpm = new JSONObject(SdkTests.awaitRequest(TestAds.server(),
                "/commerce_ad_service/api/ad/position/bid/60").body).getJSONObject("ecpm");
        assertEquals(8.0, ecpm.getDouble("T6A"), 0);
        assertEquals(12.0, ecpm.getDouble("T6B"), 0);
        assertEquals("ok-w", TestAdSource.lastShown.getPositionId());
    }

    @Test
    public void s2sWinnerAndLoserSendTheirNoticesInCents() {
        // Sets the win and loss offsets to 0.5; the notice prices in the expected result below are
        // derived from them.
        GlobalConfigBean global = new GlobalConfigBean();
        global.configs = new HashMap<>();
        global.configs.put("bidWinOffset", "0.5");
        global.configs.put("bidLossOffset", "0.5");
        CacheConfigStore.saveGlobalConfig(global);
        // Two S2S bidders priced 12.37 and 8, against a waterfall code at 5 that loses to both.
        serveConfig("61", "{\"autoStrategyType\":4,\"adConfig\":["
                + "{\"adId\":\"s2s-a\",\"adPlatform\":\"S2S\",\"property\":5,\"ecpmPrice\":12.37},"
                + "{\"adId\":\"s2s-b\",\"adPlatform\":\"S2S\",\"property\":5,\"ecpmPrice\":8}]}");
        TestAds.server().reply("/commerce_ad_service/api/ad/position/bid/61",
                "{\"adConfig\":[{\"adId\":\"ok-w\",\"adPlatform\":\"T6A\",\"ecpmPrice\":5}]}");

        loadAndShow("61");

        // win: min(12.37 - 0.01..0.05, 8 + 0.5) = 8.5; loss: floor(12.37 + 0.5) = 12
        assertEquals(List.of("s2s-a win 850", "s2s-b loss 1200"), new ArrayList<>(new TreeSet<>(notices)));
        assertEquals(2, TestAds.events("ad_bidding_result").size());
    }

    @Test
    public void aMultiChannelPositionLoadsTheStrategysCandidatesTogetherAndShowsTheBest() {
        // Builds a strategy "stg-62" with one tier capped at bidPriceHigh 100. The tier has
        // intervals ordinate 1 for 0 to 10 and ordinate 2 for 10 to 100.
        AutoStrategyConfig.EcpmInterval low = interval(1, 0, 10);
        AutoStrategyConfig.EcpmInterval high = interval(2, 10, 100);
        AutoStrategyConfig.AutoStrategyConfigItem tier = new AutoStrategyConfig.AutoStrategyConfigItem();
        tier.setBidPriceHigh(100);
        tier.setEcpmIntervals(new ArrayList<>(List.of(low, high)));
        AutoStrategyConfig.AutoStrategyConfigTables strategy = new AutoStrategyConfig.AutoStrategyConfigTables();
        strategy.setAutoStrategyId("stg-62");
        strategy.setAdAutoStrategyTables(new ArrayList<>(List.of(tier)));
        AutoStrategyConfig config = new AutoStrategyConfig();
        config.setAutoV2Strategies(new ArrayList<>(List.of(strategy)));
        // cacheAndSave puts the strategy in the cache before the position config that names it is
        // loaded.
        AutoStrategyCache.cacheAndSave(config);
        // Prices 5, 40, 30 and 500. Only 500 lies above the tier's 100. The debug message must
        // count three candidate code positions. ok-high at 30 is shown, although fail-mid is
        // priced 40.
        serveConfig("62", "{\"autoStrategyType\":1,\"autoStrategyId\":\"stg-62\",\"adConfig\":["
                + "{\"adId\":\"ok-low\",\"adPlatform\":\"T6A\",\"ecpmPrice\":5},"
                + "{\"adId\":\"fail-mid\",\"adPlatform\":\"T6A\",\"ecpmPrice\":40},"
                + "{\"adId\":\"ok-high\",\"adPlatform\":\"T6B\",\"ecpmPrice\":30},"
                + "{\"adId\":\"ok-out\",\"adPlatform\":\"T6B\",\"ecpmPrice\":500}]}");

        AdWorker worker = loadAndShow("62");

        assertEquals("ok-high", TestAdSource.lastShown.getPositionId());
        assertTrue(worker.getDebugMessage(), worker.getDebugMessage().contains("候选代码位3个"));
    }

    private static AutoStrategyConfig.EcpmInterval interval(int ordinate, double low, double high) {
        AutoStrategyConfig.EcpmInterval interval = new AutoStrategyConfig.EcpmInterval();
        interval.setOrdinate(ordinate);
        interval.setEcpmGapLow(low);
        interval.setEcpmGapHigh(high);
        return interval;
    }

    /**
     * An S2S network: the price is the code position's eCPM, the fill comes at once, and the
     * notices are recorded.
     */
    private static class S2sSource extends AdSource {
        @Override
        public String getSourceType() {
            // Matches the adPlatform "S2S" in the served configs.
            return "S2S";
        }

        @Override
        public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                     IAdListener adListener, AdWorkerParams params, String tag) {
            return new S2sBiddingLoader(context, this, item, adListener, params, tag) {
                @Override
                protected void loadAfterInit() {
                    // Reports the configured eCPM as the S2S price, then starts the fill at once
                    // with no network wait.
                    onS2sPriceReceived("price", positionConfigItem.getEcpmPrice(), "win", "loss");
                    startFillProcess();
                }

                @Override
                protected void pullFill() {
                    // The fill always succeeds straight away.
                    adListener.onAdLoaded();
                }

                @Override
                protected void sendWinNotice() {
                    // winEcpm and lossEcpm are filled in by S2sBiddingLoader before the notice.
                    // The test expects them in cents, for example 850 for 8.5.
                    notices.add(positionId + " win " + winEcpm);
                }

                @Override
                protected void sendLossNotice() {
                    notices.add(positionId + " loss " + lossEcpm);
                }

                @Override
                protected void doShow(Activity activity) {
                }
            };
        }
    }
}
