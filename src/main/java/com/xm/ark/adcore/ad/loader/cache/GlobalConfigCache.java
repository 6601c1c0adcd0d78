/*
 * Stores a global config together with the time it goes stale, so that it can be saved as JSON and
 * checked when read back.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.alibaba.fastjson.annotation.JSONField;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;

/**
 * A stored global config with the time it expires, a day after it was stored.
 */
public class GlobalConfigCache {

    /**
     * 24 h in milliseconds: 86,400,000.
     */
    private static final long EXPIRE_MILLIS = 24 * 60 * 60 * 1000L;

    public GlobalConfigBean config;
    public long expireTime;

    /**
     * For fastjson; expireTime stays 0 until it is filled in, and isExpired treats 0 as expired.
     */
    public GlobalConfigCache() {
    }

    public GlobalConfigCache(GlobalConfigBean config) {
        this.config = config;
        this.expireTime = System.currentTimeMillis() + EXPIRE_MILLIS;
    }

    /**
     * Kept out of the JSON, so no expired field is written.
     */
    @JSONField(serialize = false)
    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }
}
