/*
 * A single shared instance, created when the class loads. triggerFill writes one debug line under
 * the cache tag and changes no state, so repeated calls only repeat the line.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * Asks for the bottom pool to be filled again once expiry has emptied one of its pools. What fills
 * it (the bottom positions' loads) is not part of this build yet, so the request is only logged.
 */
public final class PoolRefiller {
    private static final PoolRefiller INSTANCE = new PoolRefiller();

    private PoolRefiller() {
    }

    public static PoolRefiller getInstance() {
        return INSTANCE;
    }

    public void triggerFill() {
        LogUtils.logd("xmscenesdk_AD_CACHE", "兜底池需要补充填充");
    }
}
