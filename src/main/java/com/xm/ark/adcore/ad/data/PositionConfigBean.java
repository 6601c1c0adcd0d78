/*
 * A mutable fastjson bean for one ad position. It holds the position-level fields plus adConfig,
 * the ordered list of code positions. Each code position is a PositionConfigItem, and AdLoader's
 * constructor reads its id, property, price, ad type and priority, while the loader reads its
 * timeout on every load. Accessors follow bean naming so fastjson can map them by name. The
 * vAdPosId pair is the exception: it carries an explicit JSONField.
 */
package com.xm.ark.adcore.ad.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * An ad position's config from the ad server, as a fastjson bean: the position's names, type and
 * strategy, and its code positions.
 */
public class PositionConfigBean {
    private String adPosName;
    /**
     * The position's type; a loader's getPositionType().
     */
    private int adPositionType;
    private String adPositionTypeName;
    private String vAdPosId;
    private String vadPosName;
    private String stgId;
    private String stgName;
    private String crowdId;
    private String limitStg;
    private String autoStrategyId;
    private int autoStrategyType;
    /**
     * How long AdWorker waits for the waterfall before it reports a timeout; 0 means no limit.
     */
    private long maxWaitMs;
    /**
     * The code positions, in waterfall order.
     */
    private ArrayList<PositionConfigItem> adConfig;
    /**
     * Defaults to false; only setConfigFromCache changes it.
     */
    private boolean configFromCache;

    public String getAdPosName() {
        return adPosName;
    }

    public void setAdPosName(String adPosName) {
        this.adPosName = adPosName;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public void setAdPositionType(int adPositionType) {
        this.adPositionType = adPositionType;
    }

    public String getAdPositionTypeName() {
        return adPositionTypeName;
    }

    public void setAdPositionTypeName(String adPositionTypeName) {
        this.adPositionTypeName = adPositionTypeName;
    }

    /**
     * The accessor names getVAdPosId and setVAdPosId do not follow the field's spelling, so both
     * getter and setter carry the annotation to bind them to the JSON key vAdPosId. Renaming the
     * key in one place and not the other splits reading from writing.
     */
    @JSONField(name = "vAdPosId")
    public String getVAdPosId() {
        return vAdPosId;
    }

    @JSONField(name = "vAdPosId")
    public void setVAdPosId(String vAdPosId) {
        this.vAdPosId = vAdPosId;
    }

    public String getVadPosName() {
        return vadPosName;
    }

    public void setVadPosName(String vadPosName) {
        this.vadPosName = vadPosName;
    }

    public String getStgId() {
        return stgId;
    }

    public void setStgId(String stgId) {
        this.stgId = stgId;
    }

    public String getStgName() {
        return stgName;
    }

    public void setStgName(String stgName) {
        this.stgName = stgName;
    }

    public String getCrowdId() {
        return crowdId;
    }

    public void setCrowdId(String crowdId) {
        this.crowdId = crowdId;
    }

    public String getLimitStg() {
        return limitStg;
    }

    public void setLimitStg(String limitStg) {
        this.limitStg = limitStg;
    }

    public String getAutoStrategyId() {
        return autoStrategyId;
    }

    public void setAutoStrategyId(String autoStrategyId) {
        this.autoStrategyId = autoStrategyId;
    }

    public int getAutoStrategyType() {
        return autoStrategyType;
    }

    public void setAutoStrategyType(int autoStrategyType) {
        this.autoStrategyType = autoStrategyType;
    }

    public long getMaxWaitMs() {
        return maxWaitMs;
    }

    public void setMaxWaitMs(long maxWaitMs) {
        this.maxWaitMs = maxWaitMs;
    }

    public ArrayList<PositionConfigItem> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(ArrayList<PositionConfigItem> adConfig) {
        this.adConfig = adConfig;
    }

    public boolean isConfigFromCache() {
        return configFromCache;
    }

    public void setConfigFromCache(boolean configFromCache) {
        this.configFromCache = configFromCache;
    }

    /**
     * One code position of the waterfall: the network, its id and type, and its price.
     */
    public static class PositionConfigItem {
        /**
         * With this value, AdLoader.isBiddingMode returns true and the loader's statistics
         * priority becomes "bid" instead of priorityS.
         */
        public static final int PROPERTY_BIDDING = 5;
        /**
         * With this value, AdLoader.isMultilevelMode returns true.
         */
        public static final int PROPERTY_MULTILEVEL = 6;

        /**
         * The network's code position id.
         */
        private String adId;
        /**
         * The source type, as AdSource.getSourceType().
         */
        private String adPlatform;
        /**
         * The network's own ad type code (see AdSourceTypeMapper).
         */
        private int adType;
        /**
         * Seeds the loader's eCPM and the ad eCPM in its statistics, both in AdLoader's
         * constructor.
         */
        private double ecpmPrice;
        /**
         * Reported as the statistics' priority, as a decimal string, unless the loader is in
         * bidding mode. For example, priorityS 3 with property 0 reports "3", while property 5
         * reports "bid" whatever priorityS is.
         */
        private int priorityS;
        /**
         * PROPERTY_BIDDING or PROPERTY_MULTILEVEL; any other value is a plain waterfall code position.
         */
        private int property;
        /**
         * How long one load of this code position may take before the next is tried, in ms; 0 means no limit.
         */
        private long timeout;
        /**
         * True by default. A JSON without this key never calls the setter, so the code position
         * stays allowed into the share pool. AdLoader.isEnablePutSharePool reads it.
         */
        private boolean enablePutSharePool = true;

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public String getAdPlatform() {
            return adPlatform;
        }

        public void setAdPlatform(String adPlatform) {
            this.adPlatform = adPlatform;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public double getEcpmPrice() {
            return ecpmPrice;
        }

        public void setEcpmPrice(double ecpmPrice) {
            this.ecpmPrice = ecpmPrice;
        }

        public int getPriorityS() {
            return priorityS;
        }

        public void setPriorityS(int priorityS) {
            this.priorityS = priorityS;
        }

        public int getProperty() {
            return property;
        }

        public void setProperty(int property) {
            this.property = property;
        }

        public long getTimeout() {
            return timeout;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public boolean isEnablePutSharePool() {
            return enablePutSharePool;
        }

        public void setEnablePutSharePool(boolean enablePutSharePool) {
            this.enablePutSharePool = enablePutSharePool;
        }
    }
}
