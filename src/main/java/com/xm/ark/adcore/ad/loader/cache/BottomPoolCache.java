/*
 * Fallback ad pool built on BaseAdCache. Each operation prefixes the given position id with
 * "AD_POOL_BOTTOM_" and delegates to the inherited pool methods, so these pools sit under keys
 * apart from other pool kinds. The poll, peek and batch methods differ only in the PoolQuery flags
 * they build. When the base reports an empty pool, it asks PoolRefiller to fill again. Unlike the
 * other pools, it overrides isPrimaryPool to return false.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.PoolRefiller;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

public final class BottomPoolCache extends BaseAdCache implements BottomPoolOperator {

    public BottomPoolCache() {
        // Appends to the inherited tag, so log lines name this pool.
        tag += "$兜底广告池";
    }

    public BottomPoolCache(String tag) {
        super(tag);
    }

    @Override
    protected boolean isPrimaryPool() {
        // Marks this as not the primary pool; what that changes is decided in BaseAdCache.
        return false;
    }

    @Override
    protected void onPoolEmpty(int positionType) {
        LogUtils.logd(tag,"缓存过期后，对应类型的池子为空，补充兜底池填充时机");
        // The refill is triggered whatever positionType is passed.
        PoolRefiller.getInstance().triggerFill();
    }

    @Override
    public void addBottomLoader(String positionId, AdLoader loader) {
        // The loader is flagged as a bottom-pool member before it enters the pool.
        loader.setBottomAdPoolCache();
        positionId = "AD_POOL_BOTTOM_" + positionId;
        addToPool(positionId, loader);
    }

    @Override
    public void cache(String positionId, AdLoader loader) {
        // The generic cache entry uses the same prefixed key as addBottomLoader.
        addBottomLoader(positionId, loader);
    }

    @Override
    public Set<AdLoaderHolder> getLoaders(String token) {
        token = "AD_POOL_BOTTOM_" + token;
        return getPoolSet(token);
    }

    @Override
    public Set<AdLoaderHolder> getValidLoaders(String token, boolean force) {
        token = "AD_POOL_BOTTOM_" + token;
        return getValidPoolSet(token, force);
    }

    @Override
    public boolean hasBottomCache(String token, boolean force) {
        token = "AD_POOL_BOTTOM_" + token;
        return poolHasValidCache(token, force);
    }

    @Override
    public void copyFrom(String positionId, ICacheOperate operator) {
        // The source is read with the raw id, because the other operator adds its own prefix; a
        // prefixed id here would be doubled.
        Set<AdLoaderHolder> adLoaders = operator.getLoaders(positionId);
        positionId = "AD_POOL_BOTTOM_" + positionId;
        copyToPool(positionId, adLoaders);
    }

    @Override
    public String describe(String token) {
        token = "AD_POOL_BOTTOM_" + token;
        return describe("兜底广告池", token);
    }

    @Override
    public AdLoader findLoader(String positionId,
                            String sourceType, int type) {
        positionId = "AD_POOL_BOTTOM_" + positionId;
        return findInPool(positionId, sourceType, type);
    }

    @Override
    public AdLoader pollBottomLoader(String positionId,
                           boolean showTimeOver) {
        // Single poll with no target loader; showTimeOver decides whether the show timeout is
        // checked.
        PoolQuery params = PoolQuery.Builder
                .create( "AD_POOL_BOTTOM_" + positionId)
                .poll(true)
                .targetLoader(null)
                .removeTarget(false)
                .checkShowTimeout(showTimeOver)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader[] pollBottomLoaders(String positionId,
                        @Nullable AdLoader targetLoader,
                        boolean removeTarget) {
        // Batch poll that always checks the show timeout; removeTarget applies to the given target
        // loader.
        PoolQuery params = PoolQuery.Builder
                .create( "AD_POOL_BOTTOM_" + positionId)
                .poll(true)
                .targetLoader(targetLoader)
                .removeTarget(removeTarget)
                .checkShowTimeout(true)
                .build();
        return fetchLoaders(params);
    }

    @Override
    public AdLoader pollBottomLoaderWithTarget(String positionId,
                      @Nullable AdLoader targetLoader,
                      boolean removeTarget,
                      boolean showTimeOver) {
        PoolQuery params = PoolQuery.Builder
                .create( "AD_POOL_BOTTOM_" + positionId)
                .poll(true)
                .targetLoader(targetLoader)
                .removeTarget(removeTarget)
                .checkShowTimeout(showTimeOver)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader peekBottomLoader(String positionId) {
        // Peek with poll off and the show timeout checked; removeTarget is true, but no target
        // loader is given.
        PoolQuery params = PoolQuery.Builder
                .create( "AD_POOL_BOTTOM_" + positionId)
                .poll(false)
                .targetLoader(null)
                .removeTarget(true)
                .checkShowTimeout(true)
                .build();
        return fetchLoader(params);
    }

    @Override
    public int getCacheCount(String positionId, boolean showTimeOver) {
        positionId = "AD_POOL_BOTTOM_" + positionId;
        // showTimeOver is passed through to decide whether show-timed-out loaders are counted.
        return countInPool(positionId, showTimeOver);
    }

    @Override
    public void clearBottomPool(String positionId) {
        positionId = "AD_POOL_BOTTOM_" + positionId;
        clearPool(positionId);
    }

    @Override
    public void removeBottomLoader(String positionId, AdLoader loader) {
        positionId = "AD_POOL_BOTTOM_" + positionId;
        removeFromPool(positionId, loader);
    }

    @Override
    public Collection<? extends SortedSet<AdLoaderHolder>> getPools() {
        return getAllPools();
    }
}
