/*
 * Carries the statistics of one loader's request and show as plain properties whose setters store
 * what they are given. The two exceptions are setBidRange and setWtfRange, which build their range
 * text from two doubles, so those ranges are never set from raw text. Primitive fields start at 0
 * or false and can't tell unset from a real 0, while the boxed bidPrice and bidPriceMax stay null
 * until set. Nothing here derives one field from another, so durations and bid choices are left to
 * whoever fills the bean.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * The statistics of one loader's request and show: the position and code position, the source,
 * the price, timings, errors, the advertiser, and the bid and waterfall fields.
 */
public class StatisticsAdBean {
    private String adPosId;
    private String sessionId;
    private String trackId;
    private String activityEntrance;
    private String activityId;
    private String placementId;
    private String sourceId;
    /**
     * A String here, while MTrackBean keeps priority as an int.
     */
    private String priority;
    private int adType;
    /**
     * adEcpm and adEcpmReveal are separate doubles; setting one never changes the other.
     */
    private double adEcpm;
    private double adEcpmReveal;
    private String stgType;
    private int autoStrategyType;
    private int loadMode;
    /**
     * Holds just a hash code, not the worker, so this bean keeps no reference to it.
     */
    private int targetAdWorkerHashCode;
    /**
     * Start and finish are kept as two raw times; no duration is computed here.
     */
    private long startRequestTime;
    private long finishRequestTime;
    private long s2sRequestPriceTime;
    private int configResultCode;
    private String configResultMessage;
    private int adErrorCode;
    private String adError;
    private String csjRequestId;
    private String adTitle;
    private String adDesc;
    private String adAppName;
    private String adAppDeveloperName;
    private String adAppPackageName;
    private String aderIds;
    private String adFromId;
    private String bidSourceId;
    private String bidSourceIdMax;
    /**
     * Boxed, so null marks a missing price apart from a real 0.
     */
    private Double bidPrice;
    private Double bidPriceMax;
    private int bidLevel;
    /**
     * Only setBidRange(double, double) writes this, so it is either null or a "[low,high)" string.
     */
    private String bidRange;
    private int wtfLevel;
    private String wtfRange;
    private String cachePoolStrWhenAdShow;

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getActivityEntrance() {
        return activityEntrance;
    }

    public void setActivityEntrance(String activityEntrance) {
        this.activityEntrance = activityEntrance;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public double getAdEcpm() {
        return adEcpm;
    }

    public void setAdEcpm(double adEcpm) {
        this.adEcpm = adEcpm;
    }

    public double getAdEcpmReveal() {
        return adEcpmReveal;
    }

    public void setAdEcpmReveal(double adEcpmReveal) {
        this.adEcpmReveal = adEcpmReveal;
    }

    public String getStgType() {
        return stgType;
    }

    public void setStgType(String stgType) {
        this.stgType = stgType;
    }

    public int getAutoStrategyType() {
        return autoStrategyType;
    }

    public void setAutoStrategyType(int autoStrategyType) {
        this.autoStrategyType = autoStrategyType;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public int getTargetAdWorkerHashCode() {
        return targetAdWorkerHashCode;
    }

    public void setTargetAdWorkerHashCode(int targetAdWorkerHashCode) {
        this.targetAdWorkerHashCode = targetAdWorkerHashCode;
    }

    public long getStartRequestTime() {
        return startRequestTime;
    }

    public void setStartRequestTime(long startRequestTime) {
        this.startRequestTime = startRequestTime;
    }

    public long getFinishRequestTime() {
        return finishRequestTime;
    }

    public void setFinishRequestTime(long finishRequestTime) {
        this.finishRequestTime = finishRequestTime;
    }

    public long getS2sRequestPriceTime() {
        return s2sRequestPriceTime;
    }

    public void setS2sRequestPriceTime(long s2sRequestPriceTime) {
        this.s2sRequestPriceTime = s2sRequestPriceTime;
    }

    public int getConfigResultCode() {
        return configResultCode;
    }

    public void setConfigResultCode(int configResultCode) {
        this.configResultCode = configResultCode;
    }

    public String getConfigResultMessage() {
        return configResultMessage;
    }

    public void setConfigResultMessage(String configResultMessage) {
        this.configResultMessage = configResultMessage;
    }

    public int getAdErrorCode() {
        return adErrorCode;
    }

    public void setAdErrorCode(int adErrorCode) {
        this.adErrorCode = adErrorCode;
    }

    public String getAdError() {
        return adError;
    }

    public void setAdError(String adError) {
        this.adError = adError;
    }

    public String getCsjRequestId() {
        return csjRequestId;
    }

    public void setCsjRequestId(String csjRequestId) {
        this.csjRequestId = csjRequestId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public String getAdAppName() {
        return adAppName;
    }

    public void setAdAppName(String adAppName) {
        this.adAppName = adAppName;
    }

    public String getAdAppDeveloperName() {
        return adAppDeveloperName;
    }

    public void setAdAppDeveloperName(String adAppDeveloperName) {
        this.adAppDeveloperName = adAppDeveloperName;
    }

    public String getAdAppPackageName() {
        return adAppPackageName;
    }

    public void setAdAppPackageName(String adAppPackageName) {
        this.adAppPackageName = adAppPackageName;
    }

    public String getAderIds() {
        return aderIds;
    }

    public void setAderIds(String aderIds) {
        this.aderIds = aderIds;
    }

    public String getAdFromId() {
        return adFromId;
    }

    public void setAdFromId(String adFromId) {
        this.adFromId = adFromId;
    }

    public String getBidSourceId() {
        return bidSourceId;
    }

    public void setBidSourceId(String bidSourceId) {
        this.bidSourceId = bidSourceId;
    }

    public String getBidSourceIdMax() {
        return bidSourceIdMax;
    }

    public void setBidSourceIdMax(String bidSourceIdMax) {
        this.bidSourceIdMax = bidSourceIdMax;
    }

    public Double getBidPrice() {
        return bidPrice;
    }

    /**
     * Accepts null, which returns the price to unknown.
     */
    public void setBidPrice(Double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public Double getBidPriceMax() {
        return bidPriceMax;
    }

    public void setBidPriceMax(Double bidPriceMax) {
        this.bidPriceMax = bidPriceMax;
    }

    public int getBidLevel() {
        return bidLevel;
    }

    public void setBidLevel(int bidLevel) {
        this.bidLevel = bidLevel;
    }

    /**
     * Returns null until setBidRange is called.
     */
    public String getBidRange() {
        return bidRange;
    }

    /**
     * Stored as "[low,high)".
     */
    public void setBidRange(double low, double high) {
        // Uses Java's double-to-text form. Low 10 and high 20 give "[10.0,20.0)", a high of
        // 12345678 shows as 1.2345678E7, and NaN shows as NaN.
        this.bidRange = "[" + low + "," + high + ")";
    }

    public int getWtfLevel() {
        return wtfLevel;
    }

    public void setWtfLevel(int wtfLevel) {
        this.wtfLevel = wtfLevel;
    }

    /**
     * Returns null until setWtfRange is called.
     */
    public String getWtfRange() {
        return wtfRange;
    }

    /**
     * Stored as "[low,high)".
     */
    public void setWtfRange(double low, double high) {
        // Same form as the bid range: low 0.5 and high 3 give "[0.5,3.0)". The text is not
        // checked, so nothing ensures low is below high.
        this.wtfRange = "[" + low + "," + high + ")";
    }

    public String getCachePoolStrWhenAdShow() {
        return cachePoolStrWhenAdShow;
    }

    public void setCachePoolStrWhenAdShow(String cachePoolStrWhenAdShow) {
        this.cachePoolStrWhenAdShow = cachePoolStrWhenAdShow;
    }
}
