/*
 * The common contract of every pool of loaded ads. Callers pass a position id, and each pool maps
 * it to its own key, so one id can have separate entries in several pools.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

/**
 * What every pool of loaded ads does, keyed per position: a pool adds its own prefix to the key it
 * is given.
 */
public interface ICacheOperate {

    /**
     * Adds loader under this pool's key for positionId.
     */
    void cache(String positionId, AdLoader loader);

    /**
     * Copies the loaders that operator holds for positionId into this pool.
     */
    void copyFrom(String positionId, ICacheOperate operator);

    /**
     * The pool's label, its key and the code positions it holds, for the statistics of a show.
     */
    String describe(String positionId);

    Set<AdLoaderHolder> getLoaders(String positionId);

    /**
     * The loaders that have not expired; force drops the expired ones from the pool first.
     */
    Set<AdLoaderHolder> getValidLoaders(String positionId, boolean force);

    /**
     * The loader of the network sourceType whose ad type is type.
     */
    AdLoader findLoader(String positionId, String sourceType, int type);

    /**
     * Every key's set in this pool.
     */
    Collection<? extends SortedSet<AdLoaderHolder>> getPools();

    Set<AdLoaderItem> getLoaderSet(String positionId);
}
