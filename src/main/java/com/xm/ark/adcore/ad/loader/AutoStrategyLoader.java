/*
 * Builds the candidate list for auto-strategy loading by filtering a position's configured ad
 * items. For each item it finds a bid configuration for the item's platform, falling back to the
 * "EMPTY" entry. It then asks LoaderManager for the eCPM interval that matches the item's price.
 * Items with no bid config, no matching interval, or a price below the bid config's highest bid
 * eCPM are logged and dropped. Survivors carry their bid config and interval, which the overridden
 * hooks forward to statistics after the base class runs.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoStrategyLoader extends AdLoaderBase {
    /**
     * Holds the context passed to the constructor. lookupPlatformConfig reads its bidConfigMap.
     */
    protected AdLoaderContext context;

    public AutoStrategyLoader(AdLoaderContext context, PositionConfigBean positionConfig, AdLoaderListener listener, boolean parallel) {
        super(context, positionConfig, listener, parallel);
        this.context = context;
    }

    /**
     * Platforms absent from bidConfigMap are looked up under "EMPTY" instead. If "EMPTY" is also
     * absent, the method returns null, and buildCandidates then drops the item without matching
     * any interval.
     */
    protected LoaderManager.BidConfig lookupPlatformConfig(String key) {
        if (!context.bidConfigMap.containsKey(key)) {
            key = "EMPTY";// 未配置的平台使用EMPTY的配置
        }

        return context.bidConfigMap.get(key);
    }

    @Override
    protected void onCandidatesBuilt(List<AutoStrategyCandidate> candidates) {
        super.onCandidatesBuilt(candidates);
        // Records how many candidates survived filtering, stored under the context's statistics
        // key after the base class has handled the list.
        loaderContext.getStatistics().setCandidateCount(loaderContext.statisticsKey, candidates.size());
    }

    @Override
    protected void recordCandidateStats(AutoStrategyCandidate candidate, AdLoader adLoader) {
        super.recordCandidateStats(candidate, adLoader);
        // Attaches the candidate's bid config and matched interval to the loader's statistics, so
        // each loader reports the interval it was admitted under.
        adLoader.appendAutoStrategyStatistics(candidate.bidConfig, candidate.ecpmInterval);
    }

    @Override
    public List<AutoStrategyCandidate> buildCandidates() {
        List<AutoStrategyCandidate> localConfigResult = new ArrayList<>();

        ArrayList<PositionConfigBean.PositionConfigItem> configItems = positionConfig.getAdConfig();
        // A null or empty config list returns an empty list, so no candidates are built.
        if (configItems != null && configItems.size() > 0) {
            for (PositionConfigBean.PositionConfigItem adItem : configItems) {
                double ecpmPrice = adItem.getEcpmPrice();
                LoaderManager.BidConfig bidConfig = lookupPlatformConfig(adItem.getAdPlatform());

                // 查询Ecpm区间
                AutoStrategyConfig.EcpmInterval ecpmInterval = null;

                // 只有存在Bid配置，才进行Ecpm区间匹配
                if (bidConfig != null) {
                    // The interval is looked up only when a bid config exists. Without one,
                    // ecpmInterval stays null and the item falls into the discard branch below.
                    ecpmInterval = LoaderManager.findEcpmInterval(ecpmPrice, bidConfig);
                }

                if (ecpmInterval != null) {
                    // 代码位Ecpm小于bid最高价Ecpm时直接丢弃
                    double bidEcpm = bidConfig.highestBidEcpm;
                    // A highest bid eCPM of zero or less turns this check off. Otherwise only a
                    // strictly lower price is dropped. With a highest bid of 50.0, an item at 30.0
                    // is dropped while an item at 50.0 is kept.
                    if (bidEcpm > 0 && ecpmPrice < bidEcpm) {
                        LogUtils.logw(logTag, logPrefix
                                + "代码位[" + adItem.getAdId()
                                + "], bid Ecpm[" + bidConfig.bidEcpm + "] "
                                + ",代码位Ecpm[" + ecpmPrice + "]小于bid最高价Ecpm[" + bidEcpm + "]，直接丢弃");
                        continue;
                    }

                    // 加入候选列表
                    AutoStrategyCandidate candidate = new AutoStrategyCandidate();
                    candidate.bidConfig = bidConfig;
                    candidate.configItem = adItem;
                    candidate.ecpmInterval = ecpmInterval;
                    // Candidates keep the order of the position's config items, since items are
                    // added in a single forward pass.
                    localConfigResult.add(candidate);

                    if (LogUtils.isLogEnable()) {
                        LogUtils.logi(logTag, logPrefix +
                                "代码位[" + adItem.getAdId() +
                                "],[" + adItem.getAdPlatform() +
                                "], ecpm[" + ecpmPrice +
                                "], bid Ecpm[" + bidConfig.bidEcpm + "], " +
                                "匹配到的瀑布流Ecpm分段为：[" + ecpmInterval.getEcpmGapLow()
                                + "," + ecpmInterval.getEcpmGapHigh() + ")");
                    }
                } else {
                    // Both branches discard the item. They differ only in the log message, which
                    // tells whether the interval match failed or the bid config was missing.
                    if (bidConfig != null) {
                        if (LogUtils.isLogEnable()) {
                            LogUtils.logw(logTag, logPrefix + "代码位[" + adItem.getAdId() + "],["
                                    + adItem.getAdPlatform() + "]，ecpm["
                                    + ecpmPrice + "], "
                                    + "bid Ecpm[" + bidConfig.bidEcpm +
                                    "] 没有匹配到有效的瀑布流Ecpm区段，直接丢弃");
                        }
                    } else {
                        if (LogUtils.isLogEnable()) {
                            LogUtils.logw(logTag, logPrefix + "代码位[" + adItem.getAdId() + "],["
                                    + adItem.getAdPlatform() + "]，ecpm["
                                    + ecpmPrice + "], "
                                    + "AdSource[" + adItem.getAdPlatform() + "] 没有匹配到有效的【Bid】Ecpm区段，该广告源不加载");
                        }
                    }
                }
            }
        }

        return localConfigResult;
    }
}
