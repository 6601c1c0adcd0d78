/*
 * Enforces a minimum time between impressions for each position id. initConfig loads server limits
 * into limitConfigs, keyed by position type and then by source type. recordImpression stores the
 * moment of the latest impression per position id. isImpressionLimited compares the time elapsed
 * since that moment with the interval found for the loader. Both maps are static HashMaps shared
 * by all callers without synchronization. Checks made before initConfig, or without a matching
 * limit, use a zero-millisecond interval.
 */
package com.xm.ark.adcore.ad.loader;

import android.os.SystemClock;

import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImpressionLimiter {
    // 广告展示间隔限制
    private static final Map<String, Long> lastShownTimes = new HashMap<>();// KEY: positionId, VALUE: 最近一次展示时间
    private static final Map<String, Map<String, GlobalConfigBean.SourceImpressionLimit>> limitConfigs = new HashMap<>();
    private static final String LOG_TAG = "xmscenesdk_AD_LOADER_INTERCEPT";

    /**
     * Returns null when no limits are loaded, when the position type or the source type has no
     * entry, or when the loader is in bidding or multilevel mode and the limit does not apply to
     * bidding. Otherwise it returns the configured interval in seconds.
     */
    public static Integer getImpressionIntervalSeconds(AdLoader adLoader, boolean printLog) {
        if (isConfigEmpty()) {
            if (printLog) {
                LogUtils.logd(LOG_TAG, "服务器[未]配置任何展示间隔限制，当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }
            return null;
        }

        // 按广告大类型和平台查找服务器配置
        String adType = String.valueOf(adLoader.getPositionType());
        // Requires the loader to have a non-null source, since its source type is read here
        // without a check.
        String adSourceType = adLoader.getSource().getSourceType();

        // Bidding或多阶广告位标记为1
        int biddingFlag = (adLoader.isBiddingMode() || adLoader.isMultilevelMode()) ? 1 : 0;

        Map<String, GlobalConfigBean.SourceImpressionLimit> keyValueMap = limitConfigs.get(adType);
        if (keyValueMap == null || keyValueMap.size() == 0) {
            if (printLog) {
                LogUtils.logd(LOG_TAG, "服务器[未]配置大类型：" + adType + "，的相关展示间隔限制，当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }

            return null;
        }

        GlobalConfigBean.SourceImpressionLimit sourceTypeAndTime = keyValueMap.get(adSourceType);
        if (sourceTypeAndTime == null) {
            if (printLog) {
                LogUtils.logd(LOG_TAG, "服务器[未]配置类型：" + adType + ", 平台：" + adSourceType + "，的相关展示间隔限制，当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }

            return null;
        } else if (!sourceTypeAndTime.limitBidding && biddingFlag != 0) {
            if (printLog) {
                LogUtils.logd(LOG_TAG, "服务器配置类型：" + adType + ", 平台：" + adSourceType + "，为不限制Bidding, 当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }

            return null;
        } else {
            if (printLog) {
                LogUtils.logd(LOG_TAG, "服务器配置类型：" + adType + ", 平台：" + adSourceType + "，的展示间隔限制为[" + sourceTypeAndTime.intervalSeconds + "]秒，当前广告位：" + adLoader.getSceneAdId());
            }

            return sourceTypeAndTime.intervalSeconds;
        }
    }

    private static boolean isConfigEmpty() {
        return limitConfigs.size() == 0;
    }

    // 解析全局配置中的展示间隔限制
    public static void initConfig(GlobalConfigBean config) {
        LogUtils.logd(LOG_TAG, "初始化广告展示时间限制-全局配置");
        // Clearing first makes each call replace all earlier limits. A null config or a null limit
        // list leaves the map empty, so every lookup returns null until the next init. A repeated
        // position type, or a repeated source type within one type, keeps only the last entry
        // parsed.
        limitConfigs.clear();
        if (config != null && config.impressionLimits != null) {
            for (GlobalConfigBean.ImpressionLimit impressionLimit : config.impressionLimits) {
                Map<String, GlobalConfigBean.SourceImpressionLimit> keyValueMap = new HashMap<>();
                for (GlobalConfigBean.SourceImpressionLimit sourceTypeAndTime : impressionLimit.sourceLimits) {
                    keyValueMap.put(sourceTypeAndTime.sourceType, sourceTypeAndTime);
                }

                LogUtils.logd(LOG_TAG, "解析广告展示时间限制，大类型：" + impressionLimit.positionType);
                limitConfigs.put(impressionLimit.positionType, keyValueMap);
            }
        }
    }

    public static boolean isImpressionLimited(AdLoader adLoader) {
        // 是否满足最小展示时间间隔
        Long lastShownTime = lastShownTimes.get(adLoader.getPositionId());

        // A position that has never recorded an impression is never limited, whatever the
        // configuration says.
        if (lastShownTime == null) {
            // 无记录，不限制
            LogUtils.logd(LOG_TAG, "检查当前广告：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId() + ", 大类型：" + adLoader.getPositionType() + ", 首次展示该物理位广告, 是否触发限制：false");
            return false;
        }

        Integer impressionIntervalSeconds = getImpressionIntervalSeconds(adLoader, true);
        long impressionMinIntervalMs = 0L;
        if (impressionIntervalSeconds != null) {
            // The multiplication uses a long factor, so the seconds are converted to milliseconds
            // in long arithmetic. For example, 30 seconds becomes 30000 ms. With no configured
            // interval the threshold stays 0.
            impressionMinIntervalMs = impressionIntervalSeconds * 1000L;
        }

        // 距上次展示的时间不超过配置的最小间隔时触发限制
        long sinceLastShownMs = SystemClock.elapsedRealtime() - lastShownTime;

        // The limit applies while the elapsed time is at most the interval, boundary included.
        // With the last impression at 100000 ms, an interval of 30 s, and now at 125000 ms, the
        // gap is 25000 ≤ 30000, so the result is true. At 131000 ms the gap is 31000, so the
        // result is false. With a 0 ms threshold the result is true only when the gap is 0 or
        // less.
        boolean result = sinceLastShownMs <= impressionMinIntervalMs;
        LogUtils.logd(LOG_TAG, "检查当前广告：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId() + ", 大类型：" + adLoader.getPositionType() + ", 当前展示时间间隔：" + sinceLastShownMs + "ms，服务器配置最小展示间隔：" + impressionMinIntervalMs + "ms, 是否触发限制：" + result);
        return result;
    }

    public static boolean hasImpressionInterval(AdLoader adLoader) {
        // Performs the same lookup as isImpressionLimited but without logging, and reports only
        // whether a limit exists for this loader.
        return getImpressionIntervalSeconds(adLoader, false) != null;
    }

    public static void recordImpression(AdLoader adLoader) {
        // Overwrites any earlier time for the position id. Loaders sharing a position id therefore
        // share one timestamp, even though the interval is chosen by each loader's own type and
        // source.
        lastShownTimes.put(adLoader.getPositionId(), SystemClock.elapsedRealtime());
    }
}
