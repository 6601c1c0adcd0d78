/*
 * Reads the win and loss price offsets from the stored global config each time they are asked for,
 * so a newly stored config takes effect at once.
 */
package com.xm.ark.adcore.ad.loader.config;

import com.xm.ark.adcore.ad.loader.cache.CacheConfigStore;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The offsets an S2S bidder adds to the prices it reports on a win or a loss, from the global
 * config's "bidWinOffset" and "bidLossOffset" (0 when not set).
 */
public class BidConfigProvider {
    /**
     * A shared instance with no fields; all its data comes from CacheConfigStore.
     */
    private static final BidConfigProvider INSTANCE = new BidConfigProvider();

    public static BidConfigProvider getInstance() {
        return INSTANCE;
    }

    /**
     * True once the global config is stored.
     */
    public boolean isFilled() {
        return CacheConfigStore.getGlobalConfig() != null;
    }

    public BigDecimal getWinOffset() {
        return offset("bidWinOffset");
    }

    public BigDecimal getLossOffset() {
        return offset("bidLossOffset");
    }

    private BigDecimal offset(String key) {
        GlobalConfigBean config = CacheConfigStore.getGlobalConfig();
        Map<String, String> configs = config != null ? config.configs : null;
        String value = configs != null ? configs.get(key) : null;
        // "0.5" gives 0.5, while a missing config, map or key, or malformed text, gives
        // BigDecimal.ZERO, so callers never get null.
        try {
            return value != null ? new BigDecimal(value) : BigDecimal.ZERO;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
