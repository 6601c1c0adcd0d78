/*
 * Static helpers that read the share-pool settings from the strategy cache and from the stored
 * global config, holding no state of their own.
 */
package com.xm.ark.adcore.ad.loader.config;

import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.loader.cache.CacheConfigStore;

/**
 * The ad settings that the pools read from the stored configs.
 */
public final class AdConfigHelper {
    /**
     * The global config parameter that holds the share pool's minimum eCPM.
     */
    public static final String SHARE_POOL_MIN_ECPM = "sharePoolMinEcpm";

    private AdConfigHelper() {
    }

    public static boolean isSharePoolEnabled() {
        // Delegates to AutoStrategyCache.
        return AutoStrategyCache.isSharePoolEnabled();
    }

    /**
     * The lowest eCPM an ad needs to go into the share pool; null when the global config has none.
     */
    public static Double getSharePoolMinEcpm() {
        GlobalConfigBean config = CacheConfigStore.getGlobalConfig();
        String value = config != null && config.configs != null ? config.configs.get(SHARE_POOL_MIN_ECPM) : null;
        // A missing config, configs map or entry, or text that Double cannot parse, all give null;
        // "12.5" gives 12.5.
        try {
            return value != null ? Double.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
