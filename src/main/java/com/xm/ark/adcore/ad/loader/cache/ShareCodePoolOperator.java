/*
 * The contract of the share pool, on top of ICacheOperate. Ads are added and removed under a
 * token, and a position can check, poll or peek them, optionally narrowed to one code position or
 * a comma-joined list of them.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * The pool of ads shared across ad positions, keyed by position type.
 */
public interface ShareCodePoolOperator extends ICacheOperate {

    void addShareLoader(String token, AdLoader loader);

    void removeShareLoader(String token, AdLoader loader);

    /**
     * Whether the pool token holds an ad loaded for the ad position positionId.
     */
    boolean hasPositionLoader(String positionId, String token);

    boolean hasShareCache(String positionId, @Nullable String shareIdAlone, @Nullable String shareIdBatch);

    /**
     * The share ids and targetLoader may be null.
     */
    AdLoader[] pollShareLoaders(String positionId, @Nullable String shareIdAlone, @Nullable String shareIdBatch,
                                @Nullable AdLoader targetLoader, boolean ifNecessaryHighCache);

    /**
     * Takes out at most one ad.
     */
    AdLoader pollShareLoader(String positionId, @Nullable String shareIdAlone, @Nullable String shareIdBatch,
                             boolean showTimeOver);

    /**
     * Returns an ad and leaves it in the pool.
     */
    AdLoader peekShareLoader(String positionId, @Nullable String shareIdAlone, @Nullable String shareIdBatch);

    AdLoader pollShareLoaderWithTarget(String positionId, @Nullable String shareIdAlone,
                                       @Nullable String shareIdBatch, @Nullable AdLoader targetLoader,
                                       boolean ifNecessaryHighCache, boolean showTimeOver);

    void clearSharePool(String positionId);
}
