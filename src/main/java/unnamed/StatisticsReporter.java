/*
 * Sends analytics events through the SDK's NetRequest over Volley. track wraps a properties object
 * with the event name, product id and device id and POSTs it, only logging a failure. The static
 * report methods serialise a bean to JSON with fastjson, add named extras and send it through the
 * lazily created singleton, which keeps only the application context. Nothing is returned to
 * callers; every error goes only to the log.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.xm.ark.adcore.ad.statistics.bean.AdImpressionInfo;
import com.xm.ark.adcore.ad.statistics.bean.ErrorInfoBean;
import com.xm.ark.adcore.ad.statistics.bean.MTrackBean;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsErrorBean;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's statistics reporter: each event is uploaded to the statistics endpoint as
 * {"event": name, "properties": {...}}, with the device and product ids added.
 */
public final class StatisticsReporter {

    private static final String TAG = "xmscenesdk_STAT";
    private static final String HOST = "https://stat.adsdk.example/";
    /**
     * Volatile, so the double-checked getInstance never hands out a reporter that is only partly
     * built.
     */
    private static volatile StatisticsReporter instance;

    private final Context context;

    private StatisticsReporter(Context context) {
        // The application context is kept, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static StatisticsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter(context);
                }
            }
        }
        return instance;
    }

    public void trackMap(String event, Map<String, Object> properties) {
        // The map's entries become the properties object's fields.
        track(event, new JSONObject(properties));
    }

    public void track(String event, JSONObject properties) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("prdId", AdConfigSwitch.getPrdId());
            body.put("deviceId", AdConfigSwitch.getDeviceId(context));
            // A null properties becomes an empty object, so the body always carries the key.
            body.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
            return;
        }
        LogUtils.logd(TAG, "track " + body);
        // The URL is built from HOST, the service name and the path; the request is sent and only
        // its failure is observed.
        NetRequest.requestBuilder(context)
                .url(NetUrlBuilder.buildUrl(HOST, "statistics_service", "/api/track"))
                .json(body)
                .method(Request.Method.POST)
                .fail(error -> LogUtils.logw(TAG, "track failed: " + error))
                .build()
                .request();
    }

    /**
     * The three M_ events share MTrackBean and differ only in their event name.
     */
    public static void reportMPrepare(MTrackBean bean) {
        reportBean("M_prepare", bean);
    }

    public static void reportMGet(MTrackBean bean) {
        reportBean("M_get", bean);
    }

    public static void reportMShow(MTrackBean bean) {
        reportBean("M_show", bean);
    }

    /**
     * Reports one loader's statistics, such as a failed load.
     */
    public static void report(StatisticsAdBean bean) {
        reportBean("ad_statistics", bean);
    }

    /**
     * Reports stored data that could not be read.
     */
    public static void report(ErrorInfoBean bean) {
        reportBean("error_info", bean);
    }

    public static void reportError(StatisticsErrorBean bean) {
        reportBean("sdk_error", bean);
    }

    /**
     * The result of a bid: the loader's statistics with whether it won and the price it reported,
     * in cents.
     */
    public static void reportBiddingResult(StatisticsAdBean bean, boolean win, int ecpm) {
        try {
            // The bean's fastjson form is the base and the bid fields are put over it; a win at
            // 1250 adds biddingWin true and biddingEcpm 1250.
            JSONObject properties = new JSONObject(JSON.toJSONString(bean));
            properties.put("biddingWin", win);
            properties.put("biddingEcpm", ecpm);
            getInstance(AdConfigSwitch.getContext()).track("ad_bidding_result", properties);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
    }

    /**
     * Reports the state of the pool key when a pooled ad changes it (action 3: shown and removed).
     */
    public static void reportCachePool(StatisticsAdBean bean, String key, int action, String positionId) {
        // Example: action 3 for position p adds cacheKey, cacheAction 3 and cachePositionId p to
        // the bean's own fields.
        reportBean("ad_cache_pool", bean, "cacheKey", key, "cacheAction", action, "cachePositionId", positionId);
    }

    public static void reportAdSource(StatisticsAdBean bean, int priority, String spaceId) {
        reportBean("ad_source", bean, "sourcePriority", priority, "sourceSpaceId", spaceId);
    }

    public static void reportAdUnit(StatisticsAdBean bean, long successTime, long successLevel, long successTotalLevel) {
        reportBean("ad_unit", bean, "successTime", successTime, "successLevel", successLevel,
                "successTotalLevel", successTotalLevel);
    }

    public static void reportAdImpression(StatisticsAdBean bean, AdImpressionInfo impression, int priority, String spaceId) {
        // impression is read directly, so it must not be null.
        reportBean("ad_impression", bean, "impressionEcpm", impression.ecpm, "impressionTime", impression.impressionTime,
                "impressionPriority", priority, "impressionSpaceId", spaceId);
    }

    /**
     * extras are further name, value pairs of the event.
     */
    private static void reportBean(String event, Object bean, Object... extras) {
        // extras go in name and value pairs, so their count must be even; ("a", 1, "b", 2) adds
        // a=1 and b=2. An extra named like a bean field replaces that field.
        try {
            JSONObject properties = new JSONObject(JSON.toJSONString(bean));
            for (int i = 0; i < extras.length; i += 2) {
                properties.put((String) extras[i], extras[i + 1]);
            }
            // getInstance uses AdConfigSwitch's context, so that context must be set before any
            // static report is made.
            getInstance(AdConfigSwitch.getContext()).track(event, properties);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
    }
}
