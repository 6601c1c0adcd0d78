/*
 * Code-position sharing ad pool on BaseAdCache, keyed by "AD_CODE_SHARE_POOL_" plus a token.
 * Polls, peeks and cache checks can narrow results by the nullable shareIdAlone and shareIdBatch
 * values, which are passed through into PoolQuery. hasPositionLoader reads the inherited poolMap
 * directly and prunes expired holders in place. It then reports whether any remaining, unfiltered
 * loader targets a worker for the given position. Other methods only prefix the token and
 * delegate.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.config.AdLoaderConfig;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

public final class ShareCodePoolCache extends BaseAdCache implements ShareCodePoolOperator {

    public ShareCodePoolCache() {
       // Appends to the inherited tag, so log lines name this pool.
       tag += "$代码位共享广告池";
    }

    public ShareCodePoolCache(String tag) {
        super(tag);
    }

    @Override
    public void addShareLoader(String token, AdLoader loader) {
        // Flags the loader as a share-pool member before it enters the pool.
        loader.setAdCodeSharePoolCache();
        token = "AD_CODE_SHARE_POOL_" + token;
        addToPool(token, loader);
    }

    @Override
    public void cache(String positionId, AdLoader loader) {
        addShareLoader(positionId, loader);
    }

    @Override
    public void removeShareLoader(String token, AdLoader loader) {
        token = "AD_CODE_SHARE_POOL_" + token;
        removeFromPool(token, loader);
    }

    @Override
    public boolean hasPositionLoader(String positionId, String token) {
        // A null token returns false before any key is built.
        if (token == null) {
            return false;
        }
        token = "AD_CODE_SHARE_POOL_" + token;
        boolean returned = false;
        if (poolMap.containsKey(token)) {
            NavigableSet<AdLoaderHolder> treeSet = poolMap.get(token);
            if (treeSet != null && !treeSet.isEmpty()) {
                // Pruning expired holders changes the stored pool itself, not a copy.
                removeExpired(treeSet);
            }
            // The pool's contents are logged only when debug logging is on.
            if (AdConfigSwitch.isDebugLog()) {
                LogUtils.logi(tag,
                        "[缓存池]，广告组[" + token + "]，"
                                + treeSet.toString());
            }
            // With filtering off, the pool set is searched as is. With it on, a new HashSet keeps
            // only holders whose loaders pass isFiltered.
            Set<AdLoaderHolder> shouldFetchLoaders = treeSet;
            if (AdLoaderConfig.getInstance().isFilterEnabled()) {
                // filter config
                shouldFetchLoaders = new HashSet<>();
                for (AdLoaderHolder holder : treeSet) {
                    if (!isFiltered(holder.loader)) {
                        shouldFetchLoaders.add(holder);
                    }
                }
            }
            for (AdLoaderHolder holder : shouldFetchLoaders) {
                AdWorker worker = holder.loader.getTargetWorker();
                // Loaders with no target worker never match. For example, token "t1" holding a
                // loader whose worker has position "p1" gives true for "p1" and false for "p2".
                if (worker != null && worker.getAdPositionId().equals(positionId)) {
                    returned = true;
                    break;
                }
            }
        }
        return returned;
    }

    @Override
    public boolean hasShareCache(String positionId, @Nullable String shareIdAlone,
                               @Nullable String shareIdBatch) {
        // Null share ids are handed through to poolHasShareCache unchanged.
        String token = "AD_CODE_SHARE_POOL_" + positionId;
        return poolHasShareCache(token, shareIdAlone, shareIdBatch);
    }

    @Override
    public AdLoader[] pollShareLoaders(String positionId,
                             @Nullable String shareIdAlone,
                             @Nullable String shareIdBatch,
                             @Nullable AdLoader targetLoader,
                             boolean ifNecessaryHighCache) {
        // ifNecessaryHighCache is used as the removeTarget flag; the show timeout is always
        // checked.
        PoolQuery params = PoolQuery.Builder
                .create("AD_CODE_SHARE_POOL_" + positionId)
                .poll(true)
                .shareIdAlone(shareIdAlone)
                .shareIdBatch(shareIdBatch)
                .targetLoader(targetLoader)
                .removeTarget(ifNecessaryHighCache)
                .checkShowTimeout(true)
                .build();
        return fetchLoaders(params);
    }

    @Override
    public AdLoader pollShareLoader(String positionId,
                      @Nullable String shareIdAlone,
                      @Nullable String shareIdBatch,
                      boolean showTimeOver) {
        // Single poll narrowed by share ids, with no target loader.
        PoolQuery params = PoolQuery.Builder
                .create("AD_CODE_SHARE_POOL_" + positionId)
                .poll(true)
                .shareIdAlone(shareIdAlone)
                .shareIdBatch(shareIdBatch)
                .checkShowTimeout(showTimeOver)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader peekShareLoader(String positionId,
                      @Nullable String shareIdAlone,
                      @Nullable String shareIdBatch) {
        // Peek leaves the show-timeout check at the builder's default.
        PoolQuery params = PoolQuery.Builder
                .create("AD_CODE_SHARE_POOL_" + positionId)
                .poll(false)
                .shareIdAlone(shareIdAlone)
                .shareIdBatch(shareIdBatch)
                .build();
        return fetchLoader(params);
    }

    @Override
    public AdLoader pollShareLoaderWithTarget(String positionId,
                      @Nullable String shareIdAlone,
                      @Nullable String shareIdBatch,
                      @Nullable AdLoader targetLoader,
                      boolean ifNecessaryHighCache,
                      boolean showTimeOver) {
        PoolQuery params = PoolQuery.Builder
                .create("AD_CODE_SHARE_POOL_" + positionId)
                .poll(true)
                .shareIdAlone(shareIdAlone)
                .shareIdBatch(shareIdBatch)
                .targetLoader(targetLoader)
                .removeTarget(ifNecessaryHighCache)
                .checkShowTimeout(showTimeOver)
                .build();
        return fetchLoader(params);
    }

    @Override
    public void clearSharePool(String positionId) {
        String token = "AD_CODE_SHARE_POOL_" + positionId;
        clearPool(token);
    }

    @Override
    public void copyFrom(String positionId, ICacheOperate operator) {
        String token = "AD_CODE_SHARE_POOL_" + positionId;
        // The source is read with the raw id, because the source operator adds its own prefix.
        Set<AdLoaderHolder> adLoaders = operator.getLoaders(positionId);
        copyToPool(token, adLoaders);
    }

    @Override
    public String describe(String token) {
        String realToken = "AD_CODE_SHARE_POOL_" + token;
        return describe("共享广告池", realToken);
    }

    @Override
    public Set<AdLoaderHolder> getLoaders(String positionId) {
        positionId = "AD_CODE_SHARE_POOL_" + positionId;
        return getPoolSet(positionId);
    }

    @Override
    public Set<AdLoaderHolder> getValidLoaders(String token, boolean force) {
        token = "AD_CODE_SHARE_POOL_" + token;
        return getValidPoolSet(token, force);
    }

    @Override
    public AdLoader findLoader(String shareId, String sourceType, int type) {
        // The share id itself serves as the pool token.
        shareId = "AD_CODE_SHARE_POOL_" + shareId;
        return findInPool(shareId, sourceType, type);
    }

    @Override
    public Collection<? extends SortedSet<AdLoaderHolder>> getPools() {
        return getAllPools();
    }
}
