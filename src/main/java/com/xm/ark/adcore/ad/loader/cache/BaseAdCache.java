/*
 * Keeps, per string key, a concurrent skip-list set of holders in a ConcurrentHashMap, and gives
 * the pool subclasses operations to add, remove, copy, query and poll. Reads return TreeSet
 * copies, so callers iterate a snapshot while loads keep adding. Expired ads leave the live set
 * only on forced reads and on polls, through removeExpired, which also destroys them; other reads
 * merely skip them. PoolQuery goes through fetch, which can take ads out, while CacheQuery goes
 * through queryLoaders, which leaves them in. The four static pools are shared singletons reached
 * through the getters.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.ImpressionLimiter;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The base of the pools of loaded ads: per key, a set of holders, highest eCPM first. An ad that
 * has waited too long for its show (AdLoader.isExpired) is dropped when a pool is read.
 */
public abstract class BaseAdCache implements ICacheOperate {
    /**
     * Created once when the class loads and shared by every caller of the static getters.
     */
    private static final ISharePoolCache NORMAL_POOL = new NormalAdPool();
    private static final ShareCodePoolOperator SHARE_POOL = new ShareCodePoolCache();
    private static final BottomPoolOperator BOTTOM_POOL = new BottomPoolCache();
    private static final HighEcpmPoolOperator HIGH_ECPM_POOL = new HighEcpmPoolCache();

    /**
     * Each set is ordered by AdLoaderHolder.compareTo, so iteration always runs best eCPM first.
     */
    protected final Map<String, NavigableSet<AdLoaderHolder>> poolMap = new ConcurrentHashMap<>();
    protected String tag;
    protected String logTag;
    protected boolean primaryPool = true;

    protected BaseAdCache() {
        this("xmscenesdk_AD_CACHE");
    }

    protected BaseAdCache(String tag) {
        this.tag = tag;
        logTag = tag;
    }

    /**
     * The pool's label, then, when the key has a pool, "key:", the key and each ad's code position,
     * each followed by a comma.
     */
    protected String describe(String label, String key) {
        StringBuilder builder = new StringBuilder(label);
        NavigableSet<AdLoaderHolder> treeSet = poolMap.get(key);
        if (treeSet != null) {
            // No separator follows the label, so label "L" with ads a and b under key k gives
            // "Lkey:k,a,b,"; a key with no pool gives the bare label.
            builder.append("key:").append(key).append(",");
            for (AdLoaderHolder item : treeSet) {
                builder.append(item.loader.getPositionId()).append(",");
            }
        }
        return builder.toString();
    }

    public static ISharePoolCache getNormalPoolCache() {
        return NORMAL_POOL;
    }

    public static ShareCodePoolOperator getSharePoolCache() {
        return SHARE_POOL;
    }

    public static BottomPoolOperator getBottomPoolCache() {
        return BOTTOM_POOL;
    }

    public static HighEcpmPoolOperator getHighEcpmPoolCache() {
        return HIGH_ECPM_POOL;
    }

    /**
     * False for a pool that only backs the others up.
     */
    protected boolean isPrimaryPool() {
        return primaryPool;
    }

    /**
     * Expiry has emptied a pool of ads of the position type positionType.
     */
    protected void onPoolEmpty(int positionType) {
    }

    /**
     * Adds loader under key, once.
     */
    protected void addToPool(String key, AdLoader loader) {
        // The identity scan keeps a loader from appearing twice; the set alone would not, because
        // every new holder gets a new sequence and never equals the old one.
        NavigableSet<AdLoaderHolder> set = poolMap.computeIfAbsent(key, k -> new ConcurrentSkipListSet<>());
        for (AdLoaderHolder holder : set) {
            if (holder.loader == loader) {
                return;
            }
        }
        // Only AdLoaderItem is ever stored, which the casts in findLoaderSetWithFlag and
        // getSortedSets rely on.
        set.add(new AdLoaderItem(loader));
        LogUtils.logi(logTag, "[缓存池]" + key + " 加入代码位[" + loader.getPositionId() + "]，ecpm " + loader.getEcpm());
    }

    protected void copyToPool(String key, Set<AdLoaderHolder> holders) {
        for (AdLoaderHolder holder : holders) {
            // Going through addToPool skips loaders already under key and gives copied ads new
            // sequence numbers, so they sort after existing ads of equal eCPM.
            addToPool(key, holder.loader);
        }
    }

    protected void removeFromPool(String key, AdLoader loader) {
        NavigableSet<AdLoaderHolder> set = poolMap.get(key);
        if (set != null) {
            // Matches by identity, so only this exact loader is removed.
            set.removeIf(holder -> holder.loader == loader);
        }
    }

    protected void clearPool(String key) {
        // Drops the whole set; the next add for key starts a new one.
        poolMap.remove(key);
    }

    /**
     * Drops the expired holders of set.
     */
    protected void removeExpired(NavigableSet<AdLoaderHolder> set) {
        // -1 means nothing was removed; otherwise it ends as the type of the last expired ad
        // removed.
        int positionType = -1;
        for (Iterator<AdLoaderHolder> it = set.iterator(); it.hasNext(); ) {
            AdLoaderHolder holder = it.next();
            if (holder.loader.isExpired()) {
                it.remove();
                positionType = holder.loader.getPositionType();
                LogUtils.logi(logTag, "[缓存池] 代码位[" + holder.loader.getPositionId() + "]已过期，移除");
                // The ad is destroyed only after it has left the set.
                holder.loader.destroy();
            }
        }
        // Fires only when this sweep removed something and left the set empty; an already empty
        // set never triggers it.
        if (positionType != -1 && set.isEmpty()) {
            onPoolEmpty(positionType);
        }
    }

    /**
     * True while the loader's code position must wait for its show interval.
     */
    protected boolean isFiltered(AdLoader loader) {
        return ImpressionLimiter.isImpressionLimited(loader);
    }

    protected Set<AdLoaderHolder> getPoolSet(String key) {
        NavigableSet<AdLoaderHolder> set = poolMap.get(key);
        // A TreeSet copy in pool order: changing it never touches the pool, and an unknown key
        // gives an empty set rather than null.
        return set != null ? new TreeSet<>(set) : new TreeSet<>();
    }

    protected Set<AdLoaderHolder> getValidPoolSet(String key, boolean force) {
        NavigableSet<AdLoaderHolder> set = poolMap.get(key);
        // Without force, expired ads stay in the pool but are still left out of the result.
        if (set != null && force) {
            removeExpired(set);
        }
        Set<AdLoaderHolder> valid = new TreeSet<>();
        for (AdLoaderHolder holder : getPoolSet(key)) {
            if (!holder.loader.isExpired()) {
                valid.add(holder);
            }
        }
        return valid;
    }

    protected boolean poolHasCache(String key) {
        NavigableSet<AdLoaderHolder> set = poolMap.get(key);
        // Counts expired ads too, unlike poolHasValidCache.
        return set != null && !set.isEmpty();
    }

    protected boolean poolHasValidCache(String key, boolean force) {
        return !getValidPoolSet(key, force).isEmpty();
    }

    protected boolean poolHasShareCache(String key, String shareIdAlone, String shareIdBatch) {
        for (AdLoaderHolder holder : getValidPoolSet(key, false)) {
            if (isShared(holder.loader, shareIdAlone, shareIdBatch)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isShared(AdLoader loader, String shareIdAlone, String shareIdBatch) {
        // With both ids null, any ad matches.
        if (shareIdAlone == null && shareIdBatch == null) {
            return true;
        }
        // With shareIdBatch "a,b", an ad of position b matches and one of c does not; the list is
        // split on commas and compared exactly.
        return loader.getPositionId().equals(shareIdAlone)
                || shareIdBatch != null && Arrays.asList(shareIdBatch.split(",")).contains(loader.getPositionId());
    }

    protected AdLoader findInPool(String key, String sourceType, int type) {
        for (AdLoaderHolder holder : getValidPoolSet(key, false)) {
            // Returns the first match in eCPM order, that is, the best ad of that network and
            // type; expired ads are skipped but not removed.
            if (holder.loader.getSource().getSourceType().equals(sourceType) && holder.loader.getAdType() == type) {
                return holder.loader;
            }
        }
        return null;
    }

    protected AdLoader fetchLoader(PoolQuery query) {
        AdLoader[] loaders = fetch(query, 1);
        return loaders.length > 0 ? loaders[0] : null;
    }

    protected AdLoader[] fetchLoaders(PoolQuery query) {
        return fetch(query, Integer.MAX_VALUE);
    }

    private AdLoader[] fetch(PoolQuery query, int limit) {
        // An unknown key returns an empty array without any expiry sweep.
        NavigableSet<AdLoaderHolder> set = poolMap.get(query.key);
        if (set == null) {
            return new AdLoader[0];
        }
        if (query.checkShowTimeout) {
            removeExpired(set);
        }
        AdLoader target = query.targetLoader;
        List<AdLoader> found = new ArrayList<>();
        for (AdLoaderHolder holder : set) {
            // Given a target at eCPM 10 and pooled ads at 15, 10 and 8, only 15 passes, because a
            // tie never beats the target; since iteration runs best first, the limit keeps the
            // best ads.
            if (found.size() < limit && holder.loader != target
                    && (target == null || holder.loader.getEcpm() > target.getEcpm())
                    && isShared(holder.loader, query.shareIdAlone, query.shareIdBatch)) {
                found.add(holder.loader);
            }
        }
        // A poll removes exactly the ads returned; a peek leaves the pool as it was, apart from
        // the expiry sweep.
        if (query.poll) {
            set.removeIf(holder -> found.contains(holder.loader));
        }
        // The target leaves only when something beat it, so a caller that gets nothing back keeps
        // its own ad pooled.
        if (query.removeTarget && target != null && !found.isEmpty()) {
            removeFromPool(query.key, target);
        }
        return found.toArray(new AdLoader[0]);
    }

    protected int countInPool(String key, boolean showTimeOver) {
        // True sweeps the expired ads out and counts what is left; false counts every ad, expired
        // ones included.
        return showTimeOver ? getValidPoolSet(key, true).size() : getPoolSet(key).size();
    }

    protected Collection<? extends SortedSet<AdLoaderHolder>> getAllPools() {
        // The map's live values, not copies.
        return poolMap.values();
    }

    // NormalAdPool's names for the same operations.

    protected void putLoader(String key, AdLoader loader) {
        addToPool(key, loader);
    }

    protected void putToPool(String key, Set<AdLoaderItem> items, Set<AdLoaderItem> excluded) {
        for (AdLoaderItem item : items) {
            // Holders do not override equals, so excluded matches by identity; a loader that is
            // already pooled is still skipped by addToPool.
            if (!excluded.contains(item)) {
                addToPool(key, item.adLoader);
            }
        }
    }

    protected void removeLoader(String key, AdLoader loader) {
        removeFromPool(key, loader);
    }

    protected void clearLoaders(String key) {
        clearPool(key);
    }

    protected boolean containsLoaders(String key) {
        return poolHasValidCache(key, false);
    }

    protected AdLoader[] queryLoaders(CacheQuery query) {
        // Without checkValid, expired ads can be returned.
        Set<AdLoaderHolder> holders = query.checkValid ? getValidPoolSet(query.key, true) : getPoolSet(query.key);
        AdLoader current = query.currentLoader;
        List<AdLoader> found = new ArrayList<>();
        for (AdLoaderHolder holder : holders) {
            AdLoader loader = holder.loader;
            // The same rule as fetch, a strictly higher eCPM than current; null filters accept
            // anything, and useBadcase false skips positions that isFiltered holds back.
            if (loader != current
                    && (current == null || loader.getEcpm() > current.getEcpm())
                    && (query.sourceFilter == null || query.sourceFilter.equals(loader.getSource().getSourceType()))
                    && (query.typeFilter == null || query.typeFilter == loader.getAdType())
                    && (query.useBadcase || !isFiltered(loader))) {
                found.add(loader);
            }
        }
        if (query.appVideo) {
            // After the shuffle, queryLoader returns a random fitting ad instead of the best.
            Collections.shuffle(found);
        }
        return found.toArray(new AdLoader[0]);
    }

    protected AdLoader queryLoader(CacheQuery query) {
        AdLoader[] loaders = queryLoaders(query);
        return loaders.length > 0 ? loaders[0] : null;
    }

    protected Set<AdLoaderItem> findLoaderSet(String key) {
        return findLoaderSetWithFlag(key, false);
    }

    /**
     * The key's ads as items, highest eCPM first, or lowest first when asc.
     */
    protected Set<AdLoaderItem> findLoaderSetWithFlag(String key, boolean asc) {
        List<AdLoaderItem> items = new ArrayList<>();
        for (AdLoaderHolder holder : getPoolSet(key)) {
            // The cast holds because addToPool stores only AdLoaderItem.
            items.add((AdLoaderItem) holder);
        }
        if (asc) {
            // Reversing the descending list gives lowest eCPM first and, on ties, newest first;
            // the LinkedHashSet keeps that order.
            Collections.reverse(items);
        }
        return new LinkedHashSet<>(items);
    }

    protected Collection<? extends SortedSet<AdLoaderItem>> getSortedSets() {
        List<SortedSet<AdLoaderItem>> sets = new ArrayList<>();
        for (NavigableSet<AdLoaderHolder> set : poolMap.values()) {
            // Each pool is copied into its own TreeSet, so callers cannot change the pools through
            // these sets.
            SortedSet<AdLoaderItem> items = new TreeSet<>();
            for (AdLoaderHolder holder : set) {
                items.add((AdLoaderItem) holder);
            }
            sets.add(items);
        }
        return sets;
    }

    // ICacheOperate under the bare key; the prefixed pools override these.

    @Override
    public void cache(String positionId, AdLoader loader) {
        // The base class uses positionId as the key unchanged.
        addToPool(positionId, loader);
    }

    @Override
    public void copyFrom(String positionId, ICacheOperate operator) {
        // Reads operator's snapshot, then adds each loader here without duplicates.
        copyToPool(positionId, operator.getLoaders(positionId));
    }

    @Override
    public Set<AdLoaderHolder> getLoaders(String positionId) {
        return getPoolSet(positionId);
    }

    @Override
    public Set<AdLoaderHolder> getValidLoaders(String positionId, boolean force) {
        return getValidPoolSet(positionId, force);
    }

    @Override
    public AdLoader findLoader(String positionId, String sourceType, int type) {
        return findInPool(positionId, sourceType, type);
    }

    @Override
    public Collection<? extends SortedSet<AdLoaderHolder>> getPools() {
        return getAllPools();
    }

    @Override
    public Set<AdLoaderItem> getLoaderSet(String positionId) {
        return findLoaderSet(positionId);
    }
}
