/*
 * Eager singleton that writes only the success flag of each attribution result to the shared
 * scenesdkother store, overwriting the previous flag; a null result throws.
 */
package com.xm.ark.deviceActivate.operation;

import com.xm.ark.adcore.core.AdConfigSwitch;

import unnamed.AttributionResult;
import unnamed.PreferenceStore;

/**
 * 设备归因状态记录
 */
public class DeviceOperation {

    private static final DeviceOperation INSTANCE = new DeviceOperation();

    public static DeviceOperation getInstance() {
        return INSTANCE;
    }

    /** Keeps whether the latest first or device attribution succeeded. */
    public void recordAttribution(AttributionResult result) {
        new PreferenceStore(AdConfigSwitch.getApplication(), "scenesdkother")
                .putBoolean("key_source_attributionStatus", result.attributionSuccess);
    }
}
