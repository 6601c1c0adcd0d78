/*
 * Plain mutable holder of the host app's init settings. Every field is set through a setter and
 * read back unchanged, so nothing here validates a value or supplies a default, except
 * enableInnerAttribution, which starts true. Strings, the handler and the controller stay null
 * until set. The ints start at 0 and the other booleans at false, so netMode selects the test
 * environment unless the host changes it.
 */
package com.xm.ark.adcore.core;

import unnamed.CustomAttributionController;

/**
 * The settings the host app gives the SDK at init.
 */
public class SceneAdParams {

    private String prdId;
    private String channel;
    private String activityChannel;
    private int appVersionCode;
    /** 0 is the test environment, anything else production. */
    private int netMode;
    private boolean debugMode;
    private boolean debugLog;
    private boolean bidDebug;
    private boolean enableMTrack;
    private boolean blackSignCheckEnabled;
    private String rewardUnit;
    private String oaid;
    private String cdid;
    /**
     * Typed on Boolean, and stays null unless the host sets one.
     */
    private AuditModeHandler<Boolean> auditModeHandler;
    /**
     * Defaults to true, unlike every other boolean here, so a host that never calls the setter
     * keeps inner attribution on.
     */
    private boolean enableInnerAttribution = true;
    private CustomAttributionController customAttributionController;

    public String getPrdId() {
        return prdId;
    }

    public void setPrdId(String prdId) {
        this.prdId = prdId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Kept separately from activityChannel; setting one never clears or overwrites the other.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getActivityChannel() {
        return activityChannel;
    }

    /**
     * The channel that attribution found; it takes the place of the package's channel.
     */
    public void setActivityChannel(String activityChannel) {
        this.activityChannel = activityChannel;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getNetMode() {
        return netMode;
    }

    /**
     * Any int is stored. Only 0 is singled out as test, so 1, 2 or -1 all mean production.
     */
    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public boolean isBidDebug() {
        return bidDebug;
    }

    public void setBidDebug(boolean bidDebug) {
        this.bidDebug = bidDebug;
    }

    public boolean isEnableMTrack() {
        return enableMTrack;
    }

    public void setEnableMTrack(boolean enableMTrack) {
        this.enableMTrack = enableMTrack;
    }

    public boolean isBlackSignCheckEnabled() {
        return blackSignCheckEnabled;
    }

    public void setBlackSignCheckEnabled(boolean blackSignCheckEnabled) {
        this.blackSignCheckEnabled = blackSignCheckEnabled;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public void setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getCdid() {
        return cdid;
    }

    public void setCdid(String cdid) {
        this.cdid = cdid;
    }

    public AuditModeHandler<Boolean> getAuditModeHandler() {
        return auditModeHandler;
    }

    /**
     * Stored as given; passing null clears a handler set earlier.
     */
    public void setAuditModeHandler(AuditModeHandler<Boolean> auditModeHandler) {
        this.auditModeHandler = auditModeHandler;
    }

    /** False keeps the SDK from running its own attribution and activation. */
    public boolean isEnableInnerAttribution() {
        return enableInnerAttribution;
    }

    public void setEnableInnerAttribution(boolean enableInnerAttribution) {
        this.enableInnerAttribution = enableInnerAttribution;
    }

    public CustomAttributionController getCustomAttributionController() {
        return customAttributionController;
    }

    /**
     * Stored as given; passing null clears a controller set earlier.
     */
    public void setCustomAttributionController(CustomAttributionController controller) {
        this.customAttributionController = controller;
    }
}
