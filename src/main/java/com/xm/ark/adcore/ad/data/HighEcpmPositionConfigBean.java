package com.xm.ark.adcore.ad.data;

/**
 * The config for filling the high-eCPM pool. The pool issue gives it its fields.
 */
public class HighEcpmPositionConfigBean {

    /**
     * The high-eCPM config of one ad position, handed to AdWorker.updateEcpmConfig.
     */
    public static class HighEcpmPositionConfigItem {
    }
}
