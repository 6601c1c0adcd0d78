/*
 * The contract of the normal pool, on top of ICacheOperate. Ads are put in, recycled, looked up by
 * eCPM, network and type, or moved in from another pool, and it hands out its sets sorted by eCPM.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

/**
 * The normal pool: the ads that ad positions loaded, keyed by their cache key.
 */
public interface ISharePoolCache extends ICacheOperate {

    /**
     * randomPick chooses among the fitting ads instead of taking the best.
     */
    AdLoader[] loadSharedAdLoaders(String positionId, @Nullable AdLoader currentLoader, boolean randomPick);

    void putAdLoader(String positionId, AdLoader adLoader);

    void recycleAdLoader(String positionId, AdLoader adLoader);

    /**
     * The best ad of the pool that beats currentLoader; it stays in the pool until it is shown.
     */
    AdLoader getAdLoader(String positionId, @Nullable AdLoader currentLoader, boolean isAppVideo, boolean useBadcase);

    AdLoader obtainAdLoader(String positionId);

    /**
     * Moves the loaders of cacheFrom for positionId into this pool, those fit for it into the share
     * pool.
     */
    void transferFrom(String positionId, ICacheOperate cacheFrom);

    AdLoader getAnyAdLoader(String positionId, boolean useBadcase);

    void removeAdLoader(String positionId, AdLoader adLoader);

    void clearCache(String positionId);

    boolean hasAdLoader(String positionId);

    Collection<? extends SortedSet<AdLoaderItem>> getAllSortedSets();

    AdLoader getAdLoaderBySource(String positionId, String sid, int type);

    /**
     * asc true lists ads from lowest eCPM to highest.
     */
    Set<AdLoaderItem> getLoaderSetWithFlag(String positionId, boolean asc);
}
