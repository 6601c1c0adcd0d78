/*
 * An ordinary ad-loader cache keyed by position id, built on BaseAdCache: most ISharePoolCache
 * methods hand straight off to the base class's put, query, find, remove and clear helpers. Single
 * and multi-loader lookups are built with CacheQuery.Builder with validity checking turned on.
 * transferFrom drains another cache's loaders for a position: when the share pool is enabled and a
 * minimum eCPM is configured, loaders that allow sharing and meet the minimum go to the shared
 * pool keyed by position type, and putToPool then receives the rest. Recycling a loader is the
 * same as putting it.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigHelper;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * 普通广告缓存池
 */
public final class NormalAdPool extends BaseAdCache implements ISharePoolCache {

    /**
     * Appends the pool label to the base log tag, so log lines from this instance carry both.
     */
    public NormalAdPool() {
        logTag += "$普通广告池";
    }

    @Override
    public AdLoader[] loadSharedAdLoaders(String positionId, @Nullable AdLoader currentLoader, boolean randomPick) {
        // Null source and type filters mean no restriction; the randomPick flag is passed as the
        // app-video option, and badcase loaders are always allowed.
        return queryLoaders(
                CacheQuery.Builder.of(positionId)
                        .setCheckValid(true)
                        .setSourceFilter(null)
                        .setTypeFilter(null)
                        .setCurrentLoader(currentLoader)
                        .setAppVideo(randomPick)
                        .setUseBadcase(true)
                        .build()
        );
    }

    @Override
    public void putAdLoader(String positionId, AdLoader adLoader) {
        putLoader(positionId, adLoader);
    }

    @Override
    public void recycleAdLoader(String positionId, AdLoader adLoader) {
        // Recycling is plain re-insertion; no loader state is reset here.
        putAdLoader(positionId, adLoader);
    }

    @Override
    public AdLoader getAdLoader(String positionId, @Nullable AdLoader currentLoader, boolean isAppVideo, boolean useBadcase) {
        // Source and type filters are left at the builder defaults, unlike loadSharedAdLoaders
        // which sets them to null explicitly.
        return queryLoader(CacheQuery.Builder.of(positionId)
                .setCheckValid(true)
                .setCurrentLoader(currentLoader)
                .setAppVideo(isAppVideo)
                .setUseBadcase(useBadcase)
                .build());
    }

    @Override
    public AdLoader obtainAdLoader(String positionId) {
        // Looks up with no current loader, app-video off and badcase loaders excluded.
        return getAdLoader(positionId, null, false, false);
    }

    @Override
    public void transferFrom(String positionId, ICacheOperate cacheFrom) {
        // Items moved to the shared pool are removed from this same set object below, so the rest
        // is what remains in it for putToPool.
        Set<AdLoaderItem> loaderSet = cacheFrom.getLoaderSet(positionId);
        if (loaderSet == null || loaderSet.isEmpty()) {
            LogUtils.logi(logTag, "广告组[" + positionId + "] " + "[临时缓存池] 空空如也，不用转移");
        } else {
            Set<AdLoaderItem> needRemoveSet = new HashSet<>();
            // 开启了共享广告池功能
            if (AdConfigHelper.isSharePoolEnabled()) {
                // A null minimum skips sharing entirely, and every loader in the set goes to this
                // pool.
                Double minEcpm = AdConfigHelper.getSharePoolMinEcpm();
                if (minEcpm != null) {
                    LogUtils.logd(logTag, "开启了共享广告池功能，设置的最低ecpm为：" + minEcpm);
                    for (AdLoaderItem item : loaderSet) {
                        AdLoader loader = item.adLoader;
                        // The numeric position type, converted to a String, becomes the
                        // shared-pool key.
                        final int positionType = loader.getPositionType();

                        final boolean enablePutSharePool = loader.isEnablePutSharePool();
                        // With a minimum of 50.0, a sharing-enabled loader at eCPM 60 moves to the
                        // shared pool, one at 40 stays, and a loader with sharing disabled stays
                        // regardless of eCPM.
                        if (enablePutSharePool && loader.getEcpm() >= minEcpm) {
                            LogUtils.logd(logTag, loader.getPositionId() + "的ecpm：" + loader.getEcpm() + " 大于或等于 共享池配置的最小广告ecpm：" + minEcpm);
                            // 1. 转移到共享缓存池中
                            BaseAdCache.getSharePoolCache().addShareLoader(String.valueOf(positionType), item.adLoader);
                            // Collected instead of removed during the loop, because removing from
                            // loaderSet while the for-each iterates it would throw
                            // ConcurrentModificationException.
                            needRemoveSet.add(item);
                        } else if (!enablePutSharePool) {
                            LogUtils.logd(logTag, "广告位：" + loader.getSceneAdId() + ", 代码位：" + loader.getPositionId() + " 单独配置为《不放共享池》");
                        }
                    }

                    // 2. 移除添加到共享池的广告对象
                    if (!needRemoveSet.isEmpty()) {
                        // removeAll returns false when the set did not change, which triggers the
                        // item-by-item removal.
                        if (!loaderSet.removeAll(needRemoveSet)) {
                            // 如果上面代码移除失败，手动遍历删除，保证数据同步
                            for (AdLoaderItem item : needRemoveSet) {
                                loaderSet.remove(item);
                            }
                        }
                    }
                    LogUtils.logd(logTag, "共享池入池完成，剩余广告：" + loaderSet.size() + "，剩下的放普通池");
                } else {
                    LogUtils.logd(logTag, "开启了共享广告池功能，但是ecpm获取不到");
                }
            } else {
                LogUtils.logd(logTag, "未开启共享广告池功能");
            }
            // 3. 放入正常缓存池
            putToPool(positionId, loaderSet, needRemoveSet);
        }
    }

    @Override
    public String describe(String positionId) {
        // Example output: "普通广告池key:p1,x,", with a trailing comma. With no pool, only the
        // label is returned.
        return describe("普通广告池", positionId);
    }

    @Override
    public AdLoader getAnyAdLoader(String positionId, boolean useBadcase) {
        // Same query as obtainAdLoader except that the caller decides whether badcase loaders may
        // be returned.
        return queryLoader(CacheQuery.Builder.of(positionId).setCheckValid(true).setCurrentLoader(null).setAppVideo(false).setUseBadcase(useBadcase).build());
    }

    @Override
    public void removeAdLoader(String positionId, AdLoader adLoader) {
        removeLoader(positionId, adLoader);
    }

    @Override
    public void clearCache(String positionId) {
        clearLoaders(positionId);
    }

    @Override
    public boolean hasAdLoader(String positionId) {
        return containsLoaders(positionId);
    }

    @Override
    public Collection<? extends SortedSet<AdLoaderItem>> getAllSortedSets() {
        return getSortedSets();
    }

    @Override
    public Set<AdLoaderItem> getLoaderSet(String positionId) {
        return findLoaderSet(positionId);
    }

    @Override
    public AdLoader getAdLoaderBySource(String positionId, String sid, int type) {
        return findLoader(positionId, sid, type);
    }

    @Override
    public Set<AdLoaderItem> getLoaderSetWithFlag(String positionId, boolean asc) {
        // The asc flag is passed through unchanged to choose the ordering of the returned set.
        return findLoaderSetWithFlag(positionId, asc);
    }

    /**
     * Passes the name to the base class; unlike the no-argument constructor, it does not append
     * the pool label to the log tag.
     */
    public NormalAdPool(String name) {
        super(name);
    }

    /**
     * Same as the named constructor, then sets primaryPool to the given value.
     */
    public NormalAdPool(String name, boolean primaryPool) {
        super(name);
        this.primaryPool = primaryPool;
    }
}
