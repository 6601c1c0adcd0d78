/*
 * Package-private, so only classes in this package implement or call it. getTimeoutAction returns
 * the action rather than running it, so the calling group decides when to schedule it.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * The steps of a real-time bid that its group drives: prepareLoad before the bidders load,
 * onAllBiddingPriceReceived once they have all answered, the action to run when they take too
 * long, and onBiddingFinished when the server's waterfall has ended without a fill.
 */
interface BidConfigCallback {
    /**
     * False when the bid cannot run; the load has then gone on without it.
     */
    boolean prepareLoad();

    void onAllBiddingPriceReceived();

    Runnable getTimeoutAction();

    /**
     * Sends the prices and asks the server for the waterfall, once.
     */
    void startChain();

    /**
     * Loads the waterfall the server returned, or goes on without it.
     */
    void fillOrLoadNext();

    void onBiddingFinished();
}
