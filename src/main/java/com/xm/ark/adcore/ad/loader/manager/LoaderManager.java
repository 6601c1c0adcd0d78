package com.xm.ark.adcore.ad.loader.manager;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader bookkeeping of the bidding and strategy loads.
 */
public class LoaderManager {

    /**
     * A strategy entry that a load ran under; sourceId is the id of its strategy.
     */
    public static class LoaderItem {
        public String sourceId;
    }

    /**
     * One network's row of the bidding eCPM table: its bid price and the strategy tier that price
     * falls in.
     */
    public static class EcpmEntry {
        public String sourceId;
        public String bidSourceId;
        public String bidSourceIdMax;
        public Double bidPrice;
        public Double bidPriceMax;
        public int stgType;
        public int priority;
        public AutoStrategyConfig.AutoStrategyConfigItem strategyItem;
    }

    /**
     * The entry of sourceId bidding price; its tier is the one of strategy (may be null) whose
     * [bidPriceLow, bidPriceHigh) holds the price.
     */
    public static EcpmEntry createEntry(int stgType, AutoStrategyConfig.AutoStrategyConfigTables strategy,
                                        int priority, double price, String sourceId) {
        EcpmEntry entry = new EcpmEntry();
        entry.stgType = stgType;
        entry.priority = priority;
        entry.sourceId = sourceId;
        entry.bidPrice = price;
        if (strategy != null && strategy.getAdAutoStrategyTables() != null) {
            for (AutoStrategyConfig.AutoStrategyConfigItem item : strategy.getAdAutoStrategyTables()) {
                if (price >= item.getBidPriceLow() && price < item.getBidPriceHigh()) {
                    entry.strategyItem = item;
                    break;
                }
            }
        }
        return entry;
    }

    /**
     * The waterfall interval of entry's tier that holds ecpm; null when there is none.
     */
    public static AutoStrategyConfig.EcpmInterval computeInterval(double ecpm, EcpmEntry entry) {
        if (entry == null || entry.strategyItem == null || entry.strategyItem.getEcpmIntervals() == null) {
            return null;
        }
        for (AutoStrategyConfig.EcpmInterval interval : entry.strategyItem.getEcpmIntervals()) {
            if (ecpm >= interval.getEcpmGapLow() && ecpm < interval.getEcpmGapHigh()) {
                return interval;
            }
        }
        return null;
    }

    /**
     * The bidding eCPM table of a load of config, from its auto strategy: an "EMPTY" row priced 0
     * for the waterfall networks and a row for each bidding code position at its price. Null while
     * the strategy is not cached yet; empty when the position has no strategy.
     */
    public static Map<String, EcpmEntry> readEcpmTable(PositionConfigBean config) {
        Map<String, EcpmEntry> table = new HashMap<>();
        String strategyId = config.getAutoStrategyId();
        if (TextUtils.isEmpty(strategyId)) {
            return table;
        }
        AutoStrategyConfig.AutoStrategyConfigTables strategy = findStrategy(strategyId);
        if (strategy == null) {
            return null;
        }
        table.put("EMPTY", createEntry(config.getAutoStrategyType(), strategy, 0, 0, "EMPTY"));
        for (PositionConfigBean.PositionConfigItem item : config.getAdConfig()) {
            if (item.getProperty() == PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING) {
                table.put(item.getAdPlatform(), createEntry(config.getAutoStrategyType(), strategy,
                        item.getPriorityS(), item.getEcpmPrice(), item.getAdPlatform()));
            }
        }
        return table;
    }

    private static AutoStrategyConfig.AutoStrategyConfigTables findStrategy(String strategyId) {
        AutoStrategyConfig config = AutoStrategyCache.getConfig();
        if (config == null) {
            return null;
        }
        List<AutoStrategyConfig.AutoStrategyConfigTables> all = new ArrayList<>();
        if (config.getAutoStrategies() != null) all.addAll(config.getAutoStrategies());
        if (config.getAutoV2Strategies() != null) all.addAll(config.getAutoV2Strategies());
        for (AutoStrategyConfig.AutoStrategyConfigTables strategy : all) {
            if (strategyId.equals(strategy.getAutoStrategyId()) && strategy.getAdAutoStrategyTables() != null
                    && !strategy.getAdAutoStrategyTables().isEmpty()) {
                return strategy;
            }
        }
        return null;
    }
}
