/*
 * Checks AdLoaderDispatcher with two Meishu loaders for position 70. A fresh loader must load
 * through the dispatcher. A cached loader dispatched 31 minutes later must instead send an expiry
 * report with type 0 to the attribution behavior endpoint. The first AdWorker only serves to
 * produce the cached loader, which setBottomAdPoolCache marks as cache.
 */
package unnamed;

import static com.xm.ark.SdkTests.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.SimpleAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInAdNetwork;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderDispatcherTest {

    @Test
    public void theChannelOfALoadersKindLoadsItAndAnExpiredCachedAdIsReportedUnderTheCacheType() throws Exception {
        // Clears the AttributionManager singleton so the next one is built against this test's
        // server, which must receive the behavior report.
        Field attribution = AttributionManager.class.getDeclaredField("instance");
        attribution.setAccessible(true);
        attribution.set(null, null);
        StandInServer server = SdkTests.startSdk(new SceneAdParams());
        String config = "{\"adConfig\":[{\"adId\":\"ms-70\",\"adPlatform\":\"Meishu\"}]}";
        server.reply("/commerce_ad_service/api/ad/position/config/70", config);
        // The server and StandInAdNetwork get the same JSON, so the ad network can fill ms-70.
        StandInAdNetwork.supply(config);
        Context app = RuntimeEnvironment.getApplication();
        AdWorker worker = new AdWorker(app, new SceneAdRequest("70"), null, null);
        worker.load();
        awaitMain(worker::isReady);
        AdLoader cached = worker.getLoader();
        cached.setBottomAdPoolCache();
        AtomicBoolean loaded = new AtomicBoolean();
        // The listener only raises the flag that the test waits on before it moves the clock.
        AdLoader fresh = AdSource.get("Meishu").createLoader(app,
                JSON.parseObject(config, PositionConfigBean.class).getAdConfig().get(0), new SimpleAdListener() {
                    @Override
                    public void onAdLoaded() {
                        loaded.set(true);
                    }
                }, null, "test");

        AdLoaderDispatcher.getInstance().load(fresh);
        awaitMain(loaded::get);
        // Advances the main looper clock by 31 minutes; the test relies on this being past the
        // cached ad's lifetime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        AdLoaderDispatcher.getInstance().load(cached);

        JSONObject behavior = new JSONObject(SdkTests.awaitRequest(server,
                "/adsdk_attribution_service/api/attribution/behavior").body);
        assertEquals(0, behavior.getInt("type"));
        // The message says the cached code position ms-70 has expired.
        assertEquals("缓存的代码位[ms-70]已过期", behavior.getString("eventData"));
    }
}
