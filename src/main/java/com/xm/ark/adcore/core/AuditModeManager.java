/*
 * Holds the process-wide audit-mode switch in a lazily created singleton. Flag bit 1 hands the
 * switch to the server: notifyAuditResult then applies results, and setAuditMode refuses to change
 * the state. Each change goes through applyAuditMode, which refreshes the ad config only when
 * audit mode is turned off. The scene's audit handler hears the first server result it can be
 * given.
 */
package com.xm.ark.adcore.core;

import com.xm.ark.base.utils.log.LogUtils;

public class AuditModeManager {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, with
     * class-loading guarantees doing the synchronization.
     */
    private static class SingletonHolder {
        private static final AuditModeManager INSTANCE = new AuditModeManager();
    }

    private int flags = 0;
    private boolean auditMode = false;
    /**
     * The attribution type of the last device activation.
     */
    private int attributionType;
    /**
     * Cleared just before the handler is told, so the handler gets at most one result per process.
     */
    private boolean resultPending = true;

    public static AuditModeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void enableAuditMode() {
        // Unlike setAuditMode, this does not check flag bit 1.
        AuditModeManager.getInstance().applyAuditMode(true);
    }


    private void applyAuditMode(boolean auditMode) {
        // True only for a true-to-false change, e.g. audit mode true, then false, refreshes
        // config; false to false or any change to true does not.
        boolean notify = !auditMode && this.auditMode;
        this.auditMode = auditMode;
        if (notify) {
            AdConfigSwitch.refreshConfig();
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void notifyAuditResult(boolean audit) {
        // 标志位 1：审查模式由服务器决定
        if ((flags & 1) != 0) {
            applyAuditMode(audit);
            SceneAdParams sceneAdParams = AdConfigSwitch.getSceneAdParams();
            AuditModeHandler<Boolean> auditModeHandler = sceneAdParams == null ? null : sceneAdParams.getAuditModeHandler();
            // If no handler is set yet, resultPending stays true, so a later server result can
            // still reach a handler added afterwards.
            if (resultPending && auditModeHandler != null) {
                resultPending = false;
                auditModeHandler.onResult(audit);
            }
        }
    }

    public void setAuditMode(boolean auditMode) {
        if ((flags & 1) != 0) {
            LogUtils.loge(null, "你已开启服务器审查模式,该调用可能会导致审查模式状态混乱");
            return;
        }
        applyAuditMode(auditMode);
    }

    public void setAttributionType(int attributionType) {
        this.attributionType = attributionType;
    }

    public boolean isAuditMode() {
        return auditMode;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void clearFlags(int flags) {
        this.flags &= ~flags;
    }

    private AuditModeManager() {
    }
}
