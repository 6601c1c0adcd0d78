/*
 * Runs a real-time-bid layer in two phases. The bidders already linked from firstLoader load
 * together, and each answer, filled or failed, counts biddersLeft down; at zero the timeout is
 * cancelled and the bid loader is told that every price is in. The server's waterfall then arrives
 * through applyConfig and is appended behind the bidders, and fill starts it at waterfallHead.
 * isBidder tells the two phases apart, a waterfall fill is weighed against the best bidder's eCPM,
 * and a spent waterfall hands control back to the bid loader.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;

/**
 * The layer of a real-time bid: its bidders load together, RealtimeBidLoader sends their prices to
 * the server once all have answered (or after its timeout), and the waterfall the server returns
 * is added to this group and loaded in turn. Its fill competes with the best bidder's ad; when the
 * waterfall fails, the best bidder's ad is the fallback.
 */
public class RealtimeBidGroup extends AdStratifyGroup {
    private RealtimeBidLoader bidLoader;
    /**
     * Kept so onBidderAnswered can remove the same Runnable that load posted.
     */
    private Runnable bidTimeout;
    /**
     * The first loader of the server's waterfall, after the bidders.
     */
    private AdLoader waterfallHead;
    /**
     * Answers still awaited from bidders; reaching zero, not the timeout, is the normal end of the
     * bid.
     */
    private int biddersLeft;
    private long requestCost;

    public RealtimeBidGroup(String name, int level) {
        super(name, level);
    }

    @Override
    public void load() {
        idle = false;
        // A new RealtimeBidLoader is made on each load; when prepareLoad refuses, nothing is
        // counted, no timeout is posted and no bidder starts.
        bidLoader = new RealtimeBidLoader(loadContext);
        if (!bidLoader.prepareLoad()) {
            return;
        }
        // Bidders are counted before any of them loads, so an answer that returns synchronously
        // inside load cannot reach zero early; with three bidders, the third answer fires
        // onAllBiddingPriceReceived.
        for (AdLoader l = firstLoader; l != null; l = l.nextLoader) {
            biddersLeft++;
        }
        bidTimeout = bidLoader.getTimeoutAction();
        // Posted before the bidders start, so even a bidder that never answers cannot stall the
        // group.
        loadContext.handler.postDelayed(bidTimeout, RealtimeBidLoader.TIMEOUT_MS);
        AdLoader bidder = firstLoader;
        while (bidder != null) {
            // a bidder may answer at once, and the waterfall is appended behind the last one
            AdLoader next = bidder.nextLoader;
            bidder.load();
            bidder = next;
        }
    }

    /**
     * The waterfall the server returned for the bid prices joins the group behind the bidders.
     */
    public void applyConfig(PositionConfigBean bean) {
        // Each server item becomes a loader through loadContext.addLoader, and only the first is
        // remembered as the waterfall's start; an empty list leaves waterfallHead null.
        for (PositionConfigBean.PositionConfigItem item : bean.getAdConfig()) {
            AdLoader adLoader = loadContext.addLoader(this, AdSource.get(item.getAdPlatform()), item);
            if (waterfallHead == null) {
                waterfallHead = adLoader;
            }
        }
    }

    /**
     * How long the server took to return the waterfall, in ms.
     */
    public void setRequestCost(long requestCost) {
        this.requestCost = requestCost;
    }

    @Override
    public void fill() {
        // With no waterfall, the bid ends at once and the bidders' results decide.
        if (waterfallHead == null) {
            bidLoader.onBiddingFinished();
        } else {
            start(waterfallHead);
        }
    }

    private boolean isBidder(AdLoader adLoader) {
        // The walk stops at waterfallHead, so only loaders linked before the waterfall count as
        // bidders; before applyConfig runs, every loader in the chain counts.
        for (AdLoader l = firstLoader; l != null && l != waterfallHead; l = l.nextLoader) {
            if (l == adLoader) {
                return true;
            }
        }
        return false;
    }

    private void onBidderAnswered() {
        if (--biddersLeft == 0) {
            loadContext.handler.removeCallbacks(bidTimeout);
            bidLoader.onAllBiddingPriceReceived();
        }
    }

    @Override
    void onLoaderLoaded(AdLoader adLoader) {
        if (isBidder(adLoader)) {
            // A bidder's fill only sets fallbackMode and counts as an answer; it never finishes
            // the group by itself.
            loadContext.fallbackMode = true;
            onBidderAnswered();
            return;
        }
        AdLoader bestBidder = loadContext.findBidLoader();
        // The waterfall ad loses only to a strictly higher bid: a best bidder at 12 beats a
        // waterfall ad at 10, while a tie or no bidder lets the waterfall ad win.
        boolean bidderWins = bestBidder != null && bestBidder.getEcpmByProperty() > adLoader.getEcpmByProperty();
        loadContext.finish(bidderWins ? bestBidder : adLoader);
    }

    @Override
    void loadAfter(AdLoader failed) {
        // A failed bidder also counts as answered, so one failure does not hold the bid open until
        // the timeout.
        if (isBidder(failed)) {
            onBidderAnswered();
        } else if (failed != null && failed.nextLoader != null) {
            start(failed.nextLoader);
        } else {
            // lastLayerFailed is true only when no group follows this one.
            idle = true;
            lastLayerFailed = nextGroup == null;
            bidLoader.onBiddingFinished();
        }
    }
}
