/*
 * Operations on the fallback pool on top of ICacheOperate: add, check, poll to take ads out, peek
 * to leave them in, count, clear and remove, all per position.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * The bottom (fallback) pool.
 */
public interface BottomPoolOperator extends ICacheOperate {

    void addBottomLoader(String positionId, AdLoader loader);

    boolean hasBottomCache(String positionId, boolean force);

    AdLoader pollBottomLoader(String positionId, boolean showTimeOver);

    /**
     * targetLoader may be null; removeTarget asks for the target to be taken out as well.
     */
    AdLoader[] pollBottomLoaders(String positionId, @Nullable AdLoader targetLoader, boolean removeTarget);

    AdLoader pollBottomLoaderWithTarget(String positionId, @Nullable AdLoader targetLoader,
                                        boolean removeTarget, boolean showTimeOver);

    AdLoader peekBottomLoader(String positionId);

    int getCacheCount(String positionId, boolean showTimeOver);

    void clearBottomPool(String positionId);

    void removeBottomLoader(String positionId, AdLoader loader);
}
