/*
 * Copies a protobuf strategy reply field by field into AutoStrategyConfig beans, building a fresh
 * bean at every level. toConfig takes the reply's strategies as the V2 list, plus the share pool
 * flag. toConfigTablesList maps each strategy in the reply's order. toConfigTables walks each
 * strategy's tables and each table's intervals. AutoStrategyFileConverter reuses
 * toConfigTablesList for its legacy strategies.
 */
package com.xm.ark.adcore.ad.data;

import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;

import java.util.ArrayList;

/**
 * Turns the server's protobuf strategies into AutoStrategyConfig beans.
 */
public final class AutoStrategyConverter {

    /**
     * Only static methods, so no instance is ever made.
     */
    private AutoStrategyConverter() {
    }

    /**
     * The reply's strategies become the config's V2 strategies.
     */
    public static AutoStrategyConfig toConfig(AdAutoStrategyProto.AdAutoStrategyResponse response) {
        AutoStrategyConfig config = new AutoStrategyConfig();
        // Only the V2 list is set here; the legacy list of a config built here stays null.
        config.setAutoV2Strategies(toConfigTablesList(response.getAutoStrategiesList()));
        config.setSharePoolEnabled(response.getSharePoolEnabled());
        return config;
    }

    /**
     * Package-private so AutoStrategyFileConverter can reuse it. It keeps the input order and
     * returns an empty list for an empty iterable.
     */
    static ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> toConfigTablesList(
            Iterable<AdAutoStrategyProto.AdAutoStrategy> strategies) {
        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> list = new ArrayList<>();
        for (AdAutoStrategyProto.AdAutoStrategy strategy : strategies) {
            list.add(toConfigTables(strategy));
        }
        return list;
    }

    /**
     * Builds three levels of beans. For example, a strategy with 2 tables of 3 intervals each
     * gives 1 tables bean, 2 items and 6 intervals. The url is never set here, so it stays null.
     */
    public static AutoStrategyConfig.AutoStrategyConfigTables toConfigTables(AdAutoStrategyProto.AdAutoStrategy strategy) {
        AutoStrategyConfig.AutoStrategyConfigTables tables = new AutoStrategyConfig.AutoStrategyConfigTables();
        tables.setAutoStrategyId(strategy.getAutoStrategyId());
        ArrayList<AutoStrategyConfig.AutoStrategyConfigItem> items = new ArrayList<>();
        for (AdAutoStrategyProto.AdAutoStrategyTable table : strategy.getAdAutoStrategyTablesList()) {
            AutoStrategyConfig.AutoStrategyConfigItem item = new AutoStrategyConfig.AutoStrategyConfigItem();
            item.setAbscissa(table.getAbscissa());
            item.setBidPriceLow(table.getBidPriceLow());
            item.setBidPriceHigh(table.getBidPriceHigh());
            // A new list for each table, so tables never share intervals. It stays empty when the
            // table has none.
            ArrayList<AutoStrategyConfig.EcpmInterval> intervals = new ArrayList<>();
            for (AdAutoStrategyProto.EcpmInterval pbInterval : table.getEcpmIntervalsList()) {
                AutoStrategyConfig.EcpmInterval interval = new AutoStrategyConfig.EcpmInterval();
                interval.setOrdinate(pbInterval.getOrdinate());
                interval.setEcpmGapLow(pbInterval.getEcpmGapLow());
                interval.setEcpmGapHigh(pbInterval.getEcpmGapHigh());
                intervals.add(interval);
            }
            item.setEcpmIntervals(intervals);
            items.add(item);
        }
        tables.setAdAutoStrategyTables(items);
        return tables;
    }
}
