/*
 * The base of a loader unit that turns a position config into loaders. A subclass's
 * buildCandidates picks the candidates. createLoaders then asks the shared load context for one
 * loader per candidate, from its source and config item, drops those that get none, and passes the
 * rest to onCandidatesBuilt. The unit's log tag and prefix come from the loader context, so its
 * log lines share that context's tag.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Picks the candidates of a position config for a loader unit and makes their loaders in it.
 */
public abstract class AdLoaderBase {
    protected final AdLoaderContext loaderContext;
    protected final PositionConfigBean positionConfig;
    protected final AdLoaderListener listener;
    /**
     * Whether the unit loads the candidates together.
     */
    protected final boolean parallel;
    protected final String logTag;
    protected final String logPrefix;

    public AdLoaderBase(AdLoaderContext loaderContext, PositionConfigBean positionConfig,
                        AdLoaderListener listener, boolean parallel) {
        this.loaderContext = loaderContext;
        this.positionConfig = positionConfig;
        this.listener = listener;
        this.parallel = parallel;
        // Copied from the context once, at construction.
        logTag = loaderContext.logTag;
        logPrefix = loaderContext.logPrefix;
    }

    /**
     * Must return a mutable list: createLoaders removes entries through its iterator, which throws
     * UnsupportedOperationException on a list that can't shrink.
     */
    public abstract List<AutoStrategyCandidate> buildCandidates();

    /**
     * Builds the candidates and makes the loader of each in the unit; a candidate whose source
     * makes no loader is left out.
     */
    public List<AutoStrategyCandidate> createLoaders() {
        List<AutoStrategyCandidate> candidates = buildCandidates();
        Iterator<AutoStrategyCandidate> it = candidates.iterator();
        while (it.hasNext()) {
            AutoStrategyCandidate candidate = it.next();
            // A null from addLoader drops the candidate. For example, if one of three candidates
            // gets null, two come back.
            AdLoader adLoader = loaderContext.loadContext.addLoader(loaderContext,
                    AdSource.get(candidate.configItem.getAdPlatform()), candidate.configItem);
            if (adLoader == null) {
                // Removed through the iterator, so the loop can drop entries without a
                // ConcurrentModificationException.
                it.remove();
                continue;
            }
            candidate.adLoader = adLoader;
            recordCandidateStats(candidate, adLoader);
        }
        // Runs after filtering, so the count it logs is only of candidates that have loaders.
        onCandidatesBuilt(candidates);
        return candidates;
    }

    protected void onCandidatesBuilt(List<AutoStrategyCandidate> candidates) {
        LogUtils.logi(logTag, logPrefix + "候选代码位" + candidates.size() + "个");
    }

    /**
     * Puts what picked the candidate on its loader's statistics; the base puts nothing.
     */
    protected void recordCandidateStats(AutoStrategyCandidate candidate, AdLoader adLoader) {
    }
}
