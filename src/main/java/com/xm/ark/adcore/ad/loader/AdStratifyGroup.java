/*
 * Holds one layer of a load as a singly linked chain of loaders built by add; LoadContext links
 * the groups themselves through nextGroup. load starts the first loader. Each failure returns to
 * loadAfter, which starts the next loader, and after the last one marks the group idle and asks
 * loadContext to load the next group. A loader that loads goes to onLoaderLoaded, which hands it
 * to loadContext.finish, and finish calls onFilled to record the fill. Subclasses override these
 * steps to load their loaders differently.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * One layer of a load: a chain of loaders tried one after another until one fills. When all fail,
 * the load goes on to the next group.
 */
public class AdStratifyGroup {
    protected final String name;
    /**
     * The id the group's bid prices are reported under: its name.
     */
    public final String groupId;
    protected final int level;
    /**
     * The two ends of the chain. add appends after lastLoader, so loaders load in the order they
     * were added.
     */
    protected AdLoader firstLoader;
    protected AdLoader lastLoader;
    /**
     * The loader that is loading, then the one that filled.
     */
    protected AdLoader loader;
    protected AdStratifyGroup nextGroup;
    protected LoadContext loadContext;
    /**
     * True until load starts a loader, and true again once the chain is used up.
     */
    protected boolean idle = true;
    protected boolean loadDone;
    /**
     * LoadContext.markTimeout sets this on whichever group is loading at that moment; onFilled
     * copies it into timeoutFill.
     */
    protected boolean timeout;
    protected boolean timeoutFill;
    protected boolean lastLayerFailed;
    protected boolean channelMode;

    public AdStratifyGroup(String name, int level) {
        this.name = name;
        this.level = level;
        groupId = name;
    }

    void add(AdLoader adLoader) {
        // The back link that LoadContext follows to reach the loader's group when it fills.
        adLoader.stratifyGroup = this;
        if (firstLoader == null) {
            firstLoader = adLoader;
        } else {
            lastLoader.nextLoader = adLoader;
        }
        lastLoader = adLoader;
    }

    public void load() {
        if (firstLoader == null) {
            // An empty group fails straight away, which moves the load to the next group.
            loadAfter(null);
        } else {
            start(firstLoader);
        }
    }

    /**
     * Loads the loaders the group was filled with; a plain group loads its chain.
     */
    public void fill() {
        load();
    }

    void start(AdLoader adLoader) {
        idle = false;
        loader = adLoader;
        adLoader.load();
    }

    /**
     * failed has failed: the next loader of the chain loads, or after the last one the load goes
     * on past this group.
     */
    void loadAfter(AdLoader failed) {
        if (failed != null && failed.nextLoader != null) {
            start(failed.nextLoader);
            return;
        }
        idle = true;
        loader = null;
        // A failure here counts as the last layer failing only when no group follows.
        lastLayerFailed = nextGroup == null;
        // A group that was never added to a load has no loadContext, so its failure reaches no
        // one.
        if (loadContext != null) {
            loadContext.loadNext();
        }
    }

    /**
     * adLoader of this group has loaded: a plain group takes it as the load's fill.
     */
    void onLoaderLoaded(AdLoader adLoader) {
        loadContext.finish(adLoader);
    }

    void onFilled(AdLoader adLoader) {
        loader = adLoader;
        loadDone = true;
        timeoutFill = timeout;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public AdLoader getLoader() {
        return loader;
    }

    public boolean hasLoader() {
        return loader != null;
    }

    public AdStratifyGroup getNextGroup() {
        return nextGroup;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isLoadDone() {
        return loadDone;
    }

    public boolean isTimeout() {
        return timeout;
    }

    /**
     * True when this group filled after the load had timed out.
     */
    public boolean isTimeoutFill() {
        return timeoutFill;
    }

    /**
     * True when this is the last group and all its loaders failed.
     */
    public boolean isLastLayerFailed() {
        return lastLayerFailed;
    }

    public boolean isChannelMode() {
        return channelMode;
    }
}
