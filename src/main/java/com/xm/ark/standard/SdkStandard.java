/*
 * Levels below 1 check nothing. A breach is only logged, so the caller goes on, and the line
 * appears only while LogUtils logging is on, under the default tag.
 */
package com.xm.ark.standard;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Checks that the host app follows the SDK's rules before a feature runs: level 1 and up need
 * the SDK to be initialised. A breach is logged.
 */
public final class SdkStandard {

    private SdkStandard() {
    }

    public static void check(int level) {
        if (level >= 1 && !AdConfigSwitch.isInitialized()) {
            LogUtils.loge(null, "SDK未初始化");
        }
    }
}
