/*
 * Works in one synchronous pass. fetch reads the load's price table and copies it into the unit's
 * bidConfigMap. It then hands the candidates that AutoStrategyLoader creates to the callback
 * before returning.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gets the candidates of a unit: the bid configs of the load's prices (or a 0 price for "EMPTY"
 * when there are none) in the tiers of the position's strategy, then the code positions that
 * AutoStrategyLoader keeps, with their loaders.
 */
public class ConfigFetcher {
    private final AdLoaderContext unit;
    private final PositionConfigBean positionConfig;

    public ConfigFetcher(AdLoaderContext unit, PositionConfigBean positionConfig) {
        this.unit = unit;
        this.positionConfig = positionConfig;
    }

    public void fetch(ResultCallback<List<AutoStrategyCandidate>> callback) {
        LoadContext loadContext = unit.loadContext;
        Map<String, LoaderManager.EcpmEntry> table = loadContext.getLoaderManager().getEcpmTable(loadContext.getEcpmKey());
        // With no prices recorded yet, a single 0 price under "EMPTY" is recorded first, under the
        // same key, so the read below finds a table.
        if (table == null) {
            loadContext.updateEcpm(Collections.singletonMap("EMPTY", 0.0), PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING, unit);
            table = loadContext.getLoaderManager().getEcpmTable(loadContext.getEcpmKey());
        }
        // Cleared first so configs from an earlier fetch do not carry over. The cast relies on the
        // entries being BidConfig, which is what updateEcpm stores.
        unit.bidConfigMap.clear();
        for (Map.Entry<String, LoaderManager.EcpmEntry> entry : table.entrySet()) {
            unit.bidConfigMap.put(entry.getKey(), (LoaderManager.BidConfig) entry.getValue());
        }
        // bidConfigMap is filled before the loaders are made, because the candidates are matched
        // against it.
        callback.onResult(new AutoStrategyLoader(unit, positionConfig, unit.listener, true).createLoaders());
    }

    public void logConfig(String channelName, String logPrefix) {
        LogUtils.logd(channelName, logPrefix + "自动策略[" + positionConfig.getAutoStrategyId() + "]，代码位"
                + (positionConfig.getAdConfig() != null ? positionConfig.getAdConfig().size() : 0) + "个");
    }
}
