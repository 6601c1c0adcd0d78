package com.xm.ark.adcore.ad.loader.manager;

/**
 * Loader bookkeeping of the bidding and strategy loads.
 */
public class LoaderManager {

    /**
     * A strategy entry that a load ran under; sourceId is the id of its strategy.
     */
    public static class LoaderItem {
        public String sourceId;
    }
}
