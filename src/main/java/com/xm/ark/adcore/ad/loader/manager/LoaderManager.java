/*
 * Keeps a table of bid entries for each load, keyed by platform id, in one process-wide map under
 * the load's ecpm key. The static helpers work as a chain. createEntry places a price in one of a
 * strategy's bid tiers, and computeInterval then finds the waterfall interval of an ecpm inside
 * that tier. findStrategy looks a strategy up by id in AutoStrategyCache. Callers put a table
 * under a key, read it back or test for it, and reportEcpm turns the table into one analytics
 * event. A table must be put before it is reported, or nothing is sent.
 */
package com.xm.ark.adcore.ad.loader.manager;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.StatisticsReporter;

/**
 * Loader bookkeeping of the bidding and strategy loads: the bid prices of each load, as a table of
 * entries per platform, kept under the load's ecpm key (LoadContext.getEcpmKey()).
 */
public class LoaderManager {
    /**
     * Created eagerly with the class, so getInstance always returns this one object.
     */
    private static final LoaderManager INSTANCE = new LoaderManager();

    /**
     * A ConcurrentHashMap, so a null ecpm key throws NullPointerException in put, get and
     * containsKey. Nothing here ever removes a table.
     */
    private final Map<String, Map<String, EcpmEntry>> ecpmTables = new ConcurrentHashMap<>();

    public static LoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * A strategy entry that a load ran under; sourceId is the id of its strategy.
     */
    public static class LoaderItem {
        public String sourceId;
    }

    /**
     * The bid price of one platform in a load, the highest price of the load, and the bid tier of
     * the strategy that the price falls in (null when it falls in none).
     */
    public static class EcpmEntry {
        public String sourceId;
        public String bidSourceId;
        public String bidSourceIdMax;
        public Double bidPrice;
        public Double bidPriceMax;
        public AutoStrategyConfig.AutoStrategyConfigItem strategyItem;
    }

    /**
     * An entry as the waterfall candidates read it: bidEcpm is the platform's price and
     * highestBidEcpm the highest price of the load.
     */
    public static class BidConfig extends EcpmEntry {
        public double bidEcpm;
        public double highestBidEcpm;
    }

    /**
     * The entry of sourceId at price, in the tier of strategy whose bid range [low, high) holds the
     * price. property and priority tell where the price came from (5 for bidding, and the level).
     */
    public static BidConfig createEntry(int property, AutoStrategyConfig.AutoStrategyConfigTables strategy,
                                        int priority, double price, String sourceId) {
        BidConfig entry = new BidConfig();
        entry.sourceId = sourceId;
        entry.bidSourceId = sourceId;
        entry.bidPrice = price;
        // bidSourceIdMax, bidPriceMax and highestBidEcpm are not set here, so they stay null or 0
        // until a caller sets them.
        entry.bidEcpm = price;
        if (strategy != null && strategy.getAdAutoStrategyTables() != null) {
            for (AutoStrategyConfig.AutoStrategyConfigItem item : strategy.getAdAutoStrategyTables()) {
                // Tiers are half-open and the first match wins. With tiers [0,10) and [10,20), a
                // price of 10 lands in the second. A price of 20 or more, or one below every low,
                // leaves strategyItem null.
                if (price >= item.getBidPriceLow() && price < item.getBidPriceHigh()) {
                    entry.strategyItem = item;
                    break;
                }
            }
        }
        return entry;
    }

    /**
     * The waterfall interval [low, high) of the entry's tier that holds ecpm, or null.
     */
    public static AutoStrategyConfig.EcpmInterval computeInterval(double ecpm, EcpmEntry entry) {
        if (entry == null || entry.strategyItem == null || entry.strategyItem.getEcpmIntervals() == null) {
            return null;
        }
        for (AutoStrategyConfig.EcpmInterval interval : entry.strategyItem.getEcpmIntervals()) {
            // Half-open like the bid tiers, and the first match wins. An ecpm equal to an
            // interval's high end falls to the next interval or to null.
            if (ecpm >= interval.getEcpmGapLow() && ecpm < interval.getEcpmGapHigh()) {
                return interval;
            }
        }
        return null;
    }

    public static AutoStrategyConfig.EcpmInterval findEcpmInterval(double ecpm, BidConfig bidConfig) {
        return computeInterval(ecpm, bidConfig);
    }

    /**
     * The stored strategy of this id, from the V2 strategies first, or null.
     */
    public static AutoStrategyConfig.AutoStrategyConfigTables findStrategy(String strategyId) {
        AutoStrategyConfig config = AutoStrategyCache.getConfig();
        if (config == null || strategyId == null) {
            return null;
        }
        // V2 strategies go in first, so when both lists hold the same id the V2 one is returned.
        // The list is rebuilt on each call.
        List<AutoStrategyConfig.AutoStrategyConfigTables> all = new ArrayList<>();
        if (config.getAutoV2Strategies() != null) {
            all.addAll(config.getAutoV2Strategies());
        }
        if (config.getAutoStrategies() != null) {
            all.addAll(config.getAutoStrategies());
        }
        for (AutoStrategyConfig.AutoStrategyConfigTables tables : all) {
            if (strategyId.equals(tables.getAutoStrategyId())) {
                return tables;
            }
        }
        return null;
    }

    public void putEcpmTable(String ecpmKey, Map<String, EcpmEntry> table) {
        // Replaces any table already under this key. The map keeps the caller's map object itself,
        // so later changes to that map show here.
        ecpmTables.put(ecpmKey, table);
    }

    public Map<String, EcpmEntry> getEcpmTable(String ecpmKey) {
        return ecpmTables.get(ecpmKey);
    }

    /**
     * True once the prices of the worker's current load are in a table.
     */
    public boolean isRegistered(AdWorker adWorker) {
        // Matches only a table put under a key built the same way: position id, underscore,
        // request id, e.g. "101_abc".
        return ecpmTables.containsKey(adWorker.getPosId() + "_" + adWorker.getRequestId());
    }

    /**
     * Sends the bid prices of the load under ecpmKey, taken in group groupId, as the ad_bid_ecpm
     * event: the group and each platform's price.
     */
    public void reportEcpm(String groupId, String ecpmKey) {
        Map<String, EcpmEntry> table = ecpmTables.get(ecpmKey);
        if (table == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            // groupId is put first, so it is still sent if a price fails.
            properties.put("groupId", groupId);
            for (EcpmEntry entry : table.values()) {
                // Each platform's price goes under its source id, so two entries with the same id
                // leave only the later one. With Android's org.json a null price removes the key,
                // and a NaN or infinite price throws, which skips the remaining entries.
                properties.put(entry.sourceId, entry.bidPrice);
            }
        } catch (JSONException e) {
            LogUtils.loge(null, e);
        }
        // Sent even after a JSONException, with whatever properties were put before it.
        StatisticsReporter.getInstance(AdConfigSwitch.getContext()).track("ad_bid_ecpm", properties);
    }
}
