/*
 * Runs one layer of a load as a unit whose loaders all load at once instead of one after another.
 * load clears the unit's state, calls the subclass hooks onReset and resetPolicy, then hands off
 * to loadSerially. Each loader's success or failure comes back through onLoaderLoaded or loadAfter
 * into onLoadEnd, which tracks the pending set and the best ad so far. When the last pending
 * loader ends, the best ad goes to the listener's onUnitLoaded; if there is none, onUnitFailed
 * lets the load move on. After release, every later end is ignored.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loader unit: one layer of a load whose loaders load together. When all have ended, the best
 * loaded one fills the layer and goes to the listener, or the load goes on to the next layer.
 */
public abstract class AdLoaderContext extends AdStratifyGroup {
    protected final AdLoaderListener listener;
    protected final String logTag = AdLoader.AD_LOG_TAG;
    /**
     * Loaders started by startLoaders that have not ended yet. onLoadEnd ignores any loader
     * missing from this set, so each loader's end counts once.
     */
    protected final List<AdLoader> pendingLoaders = new ArrayList<>();
    protected final StringBuilder logBuilder = new StringBuilder();
    /**
     * The bid config of each platform (and of "EMPTY", for the others) that candidates are matched
     * against.
     */
    protected final Map<String, LoaderManager.BidConfig> bidConfigMap = new HashMap<>();
    protected String logPrefix;
    /**
     * The key the unit's statistics are kept under in its worker: the load's name.
     */
    protected String statisticsKey;
    protected boolean multiChannelMode;
    /**
     * Set by release and cleared by load. While it is set, startLoaders starts nothing more and
     * onLoadEnd ignores every end.
     */
    protected boolean stopped;
    protected AdLoader headLoader;
    /**
     * The loaded, unexpired loader that isBetterLoader preferred over every earlier one in this
     * layer; null until one loads.
     */
    protected AdLoader bestLoader;

    public AdLoaderContext(AdLoaderListener listener) {
        // A unit has no name, so groupId is null, and it is level 1. loadContext stays null until
        // LoadContext.addGroup sets it, and load reads it, so the unit must be added to a load
        // before it loads.
        super(null, 1);
        this.listener = listener;
    }

    @Override
    public void load() {
        // The base state is cleared first, then the subclass's own state (onReset), then its
        // policy, and only then does loading start.
        idle = false;
        stopped = false;
        headLoader = null;
        bestLoader = null;
        logPrefix = loadContext.logPrefix;
        statisticsKey = loadContext.getName();
        onReset();
        resetPolicy();
        loadSerially();
    }

    public abstract void loadSerially();

    /**
     * The worker, which keeps the unit's statistics.
     */
    public AdWorker getStatistics() {
        return loadContext.adWorker;
    }

    /**
     * Loads the usable ones of loaders together.
     */
    void startLoaders(List<AdLoader> loaders) {
        List<AdLoader> usable = new ArrayList<>();
        for (AdLoader l : loaders) {
            if (isLoaderUsable(l)) {
                usable.add(l);
            }
        }
        // With no usable loader, the layer fails at once, on the same path as a layer whose
        // loaders all failed.
        if (usable.isEmpty()) {
            loadNextLayer();
            return;
        }
        // All usable loaders join the pending set before any of them starts. A loader that ends
        // synchronously inside load() therefore cannot empty the set and end the layer early.
        pendingLoaders.addAll(usable);
        headLoader = usable.get(0);
        for (AdLoader l : usable) {
            // stopped is checked before each start because release may run between starts. A
            // loader skipped this way still stays in the pending set.
            if (!stopped) {
                onLoadStart(l);
                l.load();
            }
        }
    }

    protected void onLoadStart(AdLoader adLoader) {
        // The inherited loader field tracks the most recently started loader.
        loader = adLoader;
        logBuilder.append("代码位[").append(adLoader.getPositionId()).append("]开始加载; ");
    }

    /**
     * adLoader has loaded or failed. Once none is pending, the best loaded ad fills the layer.
     */
    protected void onLoadEnd(AdLoader adLoader) {
        // remove returns false for a loader never started here, for one that has already ended,
        // and for any loader after release (which clears the set).
        if (!pendingLoaders.remove(adLoader) || stopped) {
            return;
        }
        // Example: A and B are pending. A loads, is not expired and beats null, so bestLoader
        // becomes A. B then fails, the set is empty, and A goes to onUnitLoaded.
        if (adLoader.loadSucceed && !isLoaderExpired(adLoader) && isBetterLoader(adLoader, bestLoader)) {
            bestLoader = adLoader;
        }
        if (pendingLoaders.isEmpty()) {
            dumpUnitStatus();
            if (bestLoader != null) {
                listener.onUnitLoaded(bestLoader);
            } else {
                loadNextLayer();
            }
        }
    }

    @Override
    void onLoaderLoaded(AdLoader adLoader) {
        onLoadEnd(adLoader);
    }

    @Override
    void loadAfter(AdLoader failed) {
        onLoadEnd(failed);
    }

    /**
     * The layer has no ad: the load goes on to the next layer.
     */
    protected void loadNextLayer() {
        // Leaves the same end state as AdStratifyGroup.loadAfter, but the listener decides what
        // loads next. LoadContext.onUnitFailed calls loadNext.
        idle = true;
        loader = null;
        lastLayerFailed = nextGroup == null;
        listener.onUnitFailed(this);
    }

    protected void dumpUnitStatus() {
        LogUtils.logd(logTag, logPrefix + logBuilder);
    }

    public void release() {
        stopped = true;
        pendingLoaders.clear();
    }

    /**
     * True when the unit has no loader left to load.
     */
    public boolean isExhausted() {
        // firstLoader is set only by add, so a unit that had no loader added counts as exhausted
        // even before it loads.
        return stopped || firstLoader == null;
    }

    protected boolean isLoaderExpired(AdLoader loader) {
        return loader.isExpired();
    }

    @Override
    public boolean isChannelMode() {
        return multiChannelMode;
    }

    protected abstract boolean isLoaderUsable(AdLoader adLoader);

    /**
     * Should return true when loader ought to replace bestLoader; bestLoader is null for the first
     * loaded loader.
     */
    protected abstract boolean isBetterLoader(AdLoader loader, AdLoader bestLoader);

    protected abstract void onReset();

    protected abstract void resetPolicy();

    public abstract void onAvailabilityChanged(boolean available);
}
