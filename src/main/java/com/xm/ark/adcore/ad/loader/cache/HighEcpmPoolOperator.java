/*
 * Operations on the high-eCPM pool on top of ICacheOperate: add, check, poll, peek, count, clear
 * and remove per position.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * The pool of high-eCPM ads.
 */
public interface HighEcpmPoolOperator extends ICacheOperate {

    void addHighEcpmLoader(String positionId, AdLoader loader);

    boolean hasHighEcpmCache(String positionId);

    AdLoader pollHighEcpmLoader(String positionId, boolean showTimeOver);

    AdLoader pollHighEcpmLoaderWithTarget(String positionId, @Nullable AdLoader targetLoader,
                                          boolean removeTarget, boolean showTimeOver);

    AdLoader peekHighEcpmLoader(String positionId);

    /**
     * targetLoader may be null; removeTarget asks for the target to be taken out when a pooled ad
     * is returned.
     */
    AdLoader[] pollHighEcpmLoaders(String positionId, @Nullable AdLoader targetLoader, boolean removeTarget);

    int getCacheCount(String positionId, boolean showTimeOver);

    void clearHighEcpmPool(String positionId);

    void removeHighEcpmLoader(String positionId, AdLoader loader);
}
