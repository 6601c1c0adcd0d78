/*
 * Holds the eCPM tier strategies as mutable beans. They are filled either by fastjson setters or
 * by the two converters. AutoStrategyConverter fills only the V2 list, with full tables.
 * AutoStrategyFileConverter fills the legacy list with tables and the V2 list with an id and url
 * but no tables. Every list field stays null until its setter runs, so a reader must check before
 * iterating. A strategy holds tiers keyed by abscissa, and each tier holds eCPM intervals keyed by
 * ordinate. AdLoader.appendAutoStrategyStatistics copies one tier and one interval into a loader's
 * statistics.
 */
package com.xm.ark.adcore.ad.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The eCPM tier strategies of the product, as a fastjson bean: legacy strategies and V2
 * strategies, each a strategy id with its tables (and, for a V2 one, the url of its table file).
 */
public class AutoStrategyConfig {
    /**
     * Null until setAutoStrategies runs. Of the two converters, only AutoStrategyFileConverter
     * sets it, so a config from AutoStrategyConverter.toConfig leaves it null.
     */
    private ArrayList<AutoStrategyConfigTables> autoStrategies;
    /**
     * Set by both converters. Entries from the file converter carry a url and a null table list.
     */
    private ArrayList<AutoStrategyConfigTables> autoV2Strategies;
    /**
     * Defaults to false when the source carries no value for it.
     */
    private boolean sharePoolEnabled;

    public ArrayList<AutoStrategyConfigTables> getAutoStrategies() {
        return autoStrategies;
    }

    public void setAutoStrategies(ArrayList<AutoStrategyConfigTables> autoStrategies) {
        this.autoStrategies = autoStrategies;
    }

    public ArrayList<AutoStrategyConfigTables> getAutoV2Strategies() {
        return autoV2Strategies;
    }

    /**
     * Keeps the list given, not a copy, so entries added to it later are in the config too.
     */
    public void setAutoV2Strategies(List<AutoStrategyConfigTables> autoV2Strategies) {
        // Callers must pass an ArrayList: any other List implementation makes this cast throw
        // ClassCastException. Both converters pass one.
        this.autoV2Strategies = (ArrayList<AutoStrategyConfigTables>) autoV2Strategies;
    }

    public boolean isSharePoolEnabled() {
        return sharePoolEnabled;
    }

    public void setSharePoolEnabled(boolean sharePoolEnabled) {
        this.sharePoolEnabled = sharePoolEnabled;
    }

    /**
     * One strategy: its id, the url of its table file, and its tables.
     */
    public static class AutoStrategyConfigTables {
        private String autoStrategyId;
        /**
         * Set only by the file converter. AutoStrategyConverter.toConfigTables never sets it, so
         * it stays null there.
         */
        private String url;
        /**
         * Null for a strategy built from the file reply, which carries the url instead of the
         * tables.
         */
        private ArrayList<AutoStrategyConfigItem> adAutoStrategyTables;

        public String getAutoStrategyId() {
            return autoStrategyId;
        }

        public void setAutoStrategyId(String autoStrategyId) {
            this.autoStrategyId = autoStrategyId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public ArrayList<AutoStrategyConfigItem> getAdAutoStrategyTables() {
            return adAutoStrategyTables;
        }

        public void setAdAutoStrategyTables(ArrayList<AutoStrategyConfigItem> adAutoStrategyTables) {
            this.adAutoStrategyTables = adAutoStrategyTables;
        }
    }

    /**
     * One bid tier: its level (abscissa), its bid price range and its waterfall eCPM intervals.
     */
    public static class AutoStrategyConfigItem {
        /**
         * Reported as the statistics' bid level by appendAutoStrategyStatistics.
         */
        private int abscissa;
        /**
         * appendAutoStrategyStatistics reports this and bidPriceHigh together as the bid range,
         * low first.
         */
        private double bidPriceLow;
        private double bidPriceHigh;
        /**
         * AutoStrategyConverter always sets a list here, empty when the table has no intervals.
         */
        private ArrayList<EcpmInterval> ecpmIntervals;

        public int getAbscissa() {
            return abscissa;
        }

        public void setAbscissa(int abscissa) {
            this.abscissa = abscissa;
        }

        public double getBidPriceLow() {
            return bidPriceLow;
        }

        public void setBidPriceLow(double bidPriceLow) {
            this.bidPriceLow = bidPriceLow;
        }

        public double getBidPriceHigh() {
            return bidPriceHigh;
        }

        public void setBidPriceHigh(double bidPriceHigh) {
            this.bidPriceHigh = bidPriceHigh;
        }

        public ArrayList<EcpmInterval> getEcpmIntervals() {
            return ecpmIntervals;
        }

        public void setEcpmIntervals(ArrayList<EcpmInterval> ecpmIntervals) {
            this.ecpmIntervals = ecpmIntervals;
        }
    }

    /**
     * One waterfall eCPM interval [ecpmGapLow, ecpmGapHigh) and its level (ordinate).
     */
    public static class EcpmInterval {
        /**
         * Reported as the statistics' waterfall level by appendAutoStrategyStatistics.
         */
        private int ordinate;
        /**
         * appendAutoStrategyStatistics reports this and ecpmGapHigh as the waterfall range, low
         * first.
         */
        private double ecpmGapLow;
        private double ecpmGapHigh;

        public int getOrdinate() {
            return ordinate;
        }

        public void setOrdinate(int ordinate) {
            this.ordinate = ordinate;
        }

        public double getEcpmGapLow() {
            return ecpmGapLow;
        }

        public void setEcpmGapLow(double ecpmGapLow) {
            this.ecpmGapLow = ecpmGapLow;
        }

        public double getEcpmGapHigh() {
            return ecpmGapHigh;
        }

        public void setEcpmGapHigh(double ecpmGapHigh) {
            this.ecpmGapHigh = ecpmGapHigh;
        }
    }
}
