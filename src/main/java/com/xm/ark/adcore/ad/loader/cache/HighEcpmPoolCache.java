/*
 * High-eCPM ad pool that follows the same pattern as the other BaseAdCache pools. Each operation
 * prefixes the id with "AD_POOL_HIGH_ECPM_" and delegates to inherited pool methods, and loaders
 * are flagged on entry. Polls and peeks differ only in the PoolQuery flags they set. onPoolEmpty
 * does nothing, so an emptied high-eCPM pool triggers no refill. hasHighEcpmCache checks with
 * poolHasCache, which takes no force flag.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

public final class HighEcpmPoolCache extends BaseAdCache  implements HighEcpmPoolOperator {

    public HighEcpmPoolCache() {
        // Appends to the inherited tag, so log lines name this pool.
        tag += "$高价值广告池";
    }

    public HighEcpmPoolCache(String tag) {
        super(tag);
    }

    @Override
    public void addHighEcpmLoader(String positionId, AdLoader loader) {
        // Flags the loader as a high-eCPM member before adding it under the prefixed key.
        loader.setHighEcpmPoolCache();
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        addToPool(positionId, loader);
    }

    @Override
    public void cache(String positionId, AdLoader loader) {
        addHighEcpmLoader(positionId, loader);
    }

    @Override
    public void copyFrom(String positionId, ICacheOperate operator) {
        // The source operator is given the raw id; it applies its own prefix.
        Set<AdLoaderHolder> adLoaders = operator.getLoaders(positionId);
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        copyToPool(positionId, adLoaders);
    }

    @Override
    public String describe(String positionId) {
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        return describe("高价值广告池", positionId);
    }

    @Override
    public Set<AdLoaderHolder> getLoaders(String token) {
        token = "AD_POOL_HIGH_ECPM_" + token;
        return getPoolSet(token);
    }

    @Override
    public Set<AdLoaderHolder> getValidLoaders(String token, boolean force) {
        token = "AD_POOL_HIGH_ECPM_" + token;
        return getValidPoolSet(token, force);
    }

    @Override
    public boolean hasHighEcpmCache(String positionId) {
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        // Uses poolHasCache, which takes no validity or force argument, unlike the bottom pool's
        // check.
        return poolHasCache(positionId);
    }

    @Override
    public AdLoader findLoader(String positionId, String sourceType,
                            int type) {
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        return findInPool(positionId, sourceType, type);
    }

    @Override
    public AdLoader pollHighEcpmLoader(String positionId,
                      boolean showTimeOver) {
        // Single poll with no target loader; showTimeOver decides the show-timeout check.
        PoolQuery params = PoolQuery.Builder
                .create("AD_POOL_HIGH_ECPM_" + positionId)
                .poll(true)
                .targetLoader(null)
                .removeTarget(false)
                .checkShowTimeout(showTimeOver)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader pollHighEcpmLoaderWithTarget(String positionId,
                              @Nullable AdLoader targetLoader,
                              boolean removeTarget,
                              boolean showTimeOver) {
        // Same as a plain poll, but the given target loader and removeTarget are passed into the
        // query.
        PoolQuery params = PoolQuery.Builder
                .create("AD_POOL_HIGH_ECPM_" + positionId)
                .poll(true)
                .targetLoader(targetLoader)
                .removeTarget(removeTarget)
                .checkShowTimeout(showTimeOver)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader peekHighEcpmLoader(String positionId) {
        // Peek leaves checkShowTimeout unset, so the builder's default applies.
        PoolQuery params = PoolQuery.Builder
                .create("AD_POOL_HIGH_ECPM_" + positionId)
                .poll(false)
                .targetLoader(null)
                .removeTarget(false)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader[] pollHighEcpmLoaders(String positionId,
                        @Nullable AdLoader targetLoader,
                        boolean removeTarget) {
        // Share ids are set to null explicitly, so no share-id filter applies; the show timeout is
        // always checked.
        PoolQuery params = PoolQuery.Builder
                .create("AD_POOL_HIGH_ECPM_" + positionId)
                .poll(true)
                .shareIdAlone(null)
                .shareIdBatch(null)
                .targetLoader(targetLoader)
                .removeTarget(removeTarget)
                .checkShowTimeout(true)
                .build();
        return fetchLoaders(params);
    }

    @Override
    public int getCacheCount(String positionId, boolean showTimeOver) {
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        // showTimeOver is passed through to decide whether show-timed-out loaders are counted.
        return countInPool(positionId, showTimeOver);
    }

    @Override
    public void clearHighEcpmPool(String positionId) {
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        clearPool(positionId);
    }

    @Override
    public void removeHighEcpmLoader(String positionId, AdLoader loader) {
        positionId = "AD_POOL_HIGH_ECPM_" + positionId;
        removeFromPool(positionId, loader);
    }

    @Override
    public Collection<? extends SortedSet<AdLoaderHolder>> getPools() {
        return getAllPools();
    }

    @Override
    protected void onPoolEmpty(int positionType) {
        //ignore
    }
}
