/*
 * Carries the fields of one ad position's M_prepare, M_get and M_show events as plain properties
 * whose setters store what they are given, unchecked. Only two methods compute anything:
 * getFirstPreTake derives a duration from preTakeBegin and firstPreTakeEnd, and buildTrackKey
 * joins the position and session ids. Primitive fields start at 0 or false, so a reader cannot
 * tell an unset int from a real 0. The boxed bidPriceMax and firstPreTakeEnd can show that they
 * were never set.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * The fields of one ad position's M_prepare, M_get and M_show events. MTrackManager keeps one for
 * the position and fills it as the prepare, get and show steps happen.
 */
public class MTrackBean {
    private String posId;
    private String sessionId;
    private String adPosName;
    private int adPositionType;
    private String adPositionTypeName;
    private String vAdPosId;
    private String vadPosName;
    private String stgId;
    private String stgName;
    private String crowdId;
    private String pageSource;
    private String sceneTag;
    /**
     * An int here, while StatisticsAdBean keeps its priority as a String.
     */
    private int priority;
    private int sourceType;
    private String sourceId;
    private int autoStrategyType;
    private int stage;
    /**
     * These times are longs set by the caller. The only one read here is preTakeBegin, which
     * getFirstPreTake uses together with firstPreTakeEnd.
     */
    private long requestTime;
    private long autoPrepareTime;
    private long preTakeBegin;
    private long preTakeEnd;
    /**
     * Boxed so that null can mean no first M_get end is recorded; getFirstPreTake reads null as 0.
     */
    private Long firstPreTakeEnd;
    /**
     * Set apart from buildTrackKey. Nothing here keeps the two in step, so a stored key can go
     * stale after posId or sessionId changes.
     */
    private String trackKey;
    private String loaderKey;
    private int mGetCode;
    private boolean hasLoader;
    /**
     * The three levels are separate ints with no rule linking them here.
     */
    private int requestingLevel;
    private int showLevel;
    private int fillLevel;
    private double adEcpm;
    private double adEcpmReveal;
    /**
     * Boxed, so null stays apart from a real highest price of 0.
     */
    private Double bidPriceMax;
    private String bidRange;
    private String bidSourceIdMax;
    /**
     * showSuccess and the show codes are independent fields; setting one does not clear the
     * others.
     */
    private boolean showSuccess;
    private int showErrorCode;
    private int showFailCode;
    private int showDelay;
    private String showMessage;

    /**
     * Time from the start of the load to the first M_get since the last reset, in ms; 0 before it.
     */
    public long getFirstPreTake() {
        // Example: preTakeBegin 1000 and firstPreTakeEnd 1350 give 350. A null end gives 0
        // whatever the begin is, and the null check is what keeps the Long from being unboxed as
        // null. A begin set after the end makes the result negative.
        return firstPreTakeEnd == null ? 0 : firstPreTakeEnd - preTakeBegin;
    }

    /**
     * One key per position and session, so the events of one session can be matched.
     */
    public String buildTrackKey() {
        // Computed on each call and not stored in trackKey. With posId "101" and sessionId "s9" it
        // gives "101_s9", and a null id shows as the text "null".
        return posId + "_" + sessionId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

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

    public String getVAdPosId() {
        return vAdPosId;
    }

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

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public String getSceneTag() {
        return sceneTag;
    }

    public void setSceneTag(String sceneTag) {
        this.sceneTag = sceneTag;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getAutoStrategyType() {
        return autoStrategyType;
    }

    public void setAutoStrategyType(int autoStrategyType) {
        this.autoStrategyType = autoStrategyType;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getAutoPrepareTime() {
        return autoPrepareTime;
    }

    public void setAutoPrepareTime(long autoPrepareTime) {
        this.autoPrepareTime = autoPrepareTime;
    }

    public long getPreTakeBegin() {
        return preTakeBegin;
    }

    /**
     * Moving the begin changes what getFirstPreTake returns for an end already recorded.
     */
    public void setPreTakeBegin(long preTakeBegin) {
        this.preTakeBegin = preTakeBegin;
    }

    public long getPreTakeEnd() {
        return preTakeEnd;
    }

    public void setPreTakeEnd(long preTakeEnd) {
        this.preTakeEnd = preTakeEnd;
    }

    public Long getFirstPreTakeEnd() {
        return firstPreTakeEnd;
    }

    /**
     * Passing null clears the recorded end, so getFirstPreTake goes back to 0.
     */
    public void setFirstPreTakeEnd(Long firstPreTakeEnd) {
        this.firstPreTakeEnd = firstPreTakeEnd;
    }

    public String getTrackKey() {
        return trackKey;
    }

    public void setTrackKey(String trackKey) {
        this.trackKey = trackKey;
    }

    public String getLoaderKey() {
        return loaderKey;
    }

    public void setLoaderKey(String loaderKey) {
        this.loaderKey = loaderKey;
    }

    public int getMGetCode() {
        return mGetCode;
    }

    public void setMGetCode(int mGetCode) {
        this.mGetCode = mGetCode;
    }

    public boolean isHasLoader() {
        return hasLoader;
    }

    public void setHasLoader(boolean hasLoader) {
        this.hasLoader = hasLoader;
    }

    public int getRequestingLevel() {
        return requestingLevel;
    }

    public void setRequestingLevel(int requestingLevel) {
        this.requestingLevel = requestingLevel;
    }

    public int getShowLevel() {
        return showLevel;
    }

    public void setShowLevel(int showLevel) {
        this.showLevel = showLevel;
    }

    public int getFillLevel() {
        return fillLevel;
    }

    public void setFillLevel(int fillLevel) {
        this.fillLevel = fillLevel;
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

    public Double getBidPriceMax() {
        return bidPriceMax;
    }

    /**
     * Accepts null, which marks the highest price as unknown again.
     */
    public void setBidPriceMax(Double bidPriceMax) {
        this.bidPriceMax = bidPriceMax;
    }

    public String getBidRange() {
        return bidRange;
    }

    /**
     * Takes the range text as given, unlike StatisticsAdBean, which builds its range from two
     * doubles.
     */
    public void setBidRange(String bidRange) {
        this.bidRange = bidRange;
    }

    public String getBidSourceIdMax() {
        return bidSourceIdMax;
    }

    public void setBidSourceIdMax(String bidSourceIdMax) {
        this.bidSourceIdMax = bidSourceIdMax;
    }

    public boolean isShowSuccess() {
        return showSuccess;
    }

    public void setShowSuccess(boolean showSuccess) {
        this.showSuccess = showSuccess;
    }

    public int getShowErrorCode() {
        return showErrorCode;
    }

    public void setShowErrorCode(int showErrorCode) {
        this.showErrorCode = showErrorCode;
    }

    public int getShowFailCode() {
        return showFailCode;
    }

    public void setShowFailCode(int showFailCode) {
        this.showFailCode = showFailCode;
    }

    public int getShowDelay() {
        return showDelay;
    }

    public void setShowDelay(int showDelay) {
        this.showDelay = showDelay;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }
}
