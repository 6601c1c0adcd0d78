/*
 * A process-wide, eager singleton holding the share-pool filter flag and the hook that clears
 * attribution data.
 */
package com.xm.ark.adcore.ad.loader.config;

import com.xm.ark.adcore.core.AdConfigSwitch;

/**
 * 广告加载配置
 */
public class AdLoaderConfig {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final AdLoaderConfig INSTANCE = new AdLoaderConfig();

    /**
     * Whether the share pool passes over ads whose code position must wait for its show interval.
     */
    private volatile boolean filterEnabled = true;

    public static AdLoaderConfig getInstance() {
        return INSTANCE;
    }

    /** Drops the position configs cached for the previous channel. */
    public void clearCache() {
        // Delegates to AdConfigSwitch.clearAttributionCache.
        AdConfigSwitch.clearAttributionCache();
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }
}
