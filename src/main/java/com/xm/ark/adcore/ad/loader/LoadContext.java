/*
 * Drives one load of an ad position. Call one of buildWaterfall, buildRealtimeBid or
 * buildMultiChannel, or addGroup and addLoader directly, then call load. Groups run in the order
 * they were added. A plain group reports a fill through finish and its end through loadNext; a
 * unit reports through onUnitLoaded and onUnitFailed. The private done flag makes the first fill
 * or the final failure the only outcome the worker's listener hears. useCached ends the load the
 * same way with no network load. Each loader gets a LoaderEvents that routes its callbacks back
 * here.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One load of an ad position, level 0 above its groups. Its groups load in turn until a loader
 * fills. The loaders' events go to the worker's listener: onAdLoaded once a loader fills, and
 * onAdFailed, posted, once every group has failed.
 */
public class LoadContext extends AdStratifyGroup implements AdLoaderListener {
    /**
     * The autoStrategyType of a position whose waterfall the server builds from the bid prices;
     * any other type above 0 loads the strategy's candidates through a MultiChannelUnit.
     */
    public static final int STRATEGY_REALTIME_BID = 4;

    public final AdWorker adWorker;
    public final Context adContext;
    public final PositionConfigBean positionConfig;
    public final AdWorkerParams params;
    public final String positionId;
    public final String sessionId;
    public final String tag;
    public final String logPrefix;
    /**
     * Bound to the main looper, so the posted onAdFailed runs on the main thread after the current
     * call chain returns.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The group that is loading.
     */
    public AdStratifyGroup group;
    /**
     * The first loader of the load.
     */
    public AdLoader loaderChain;
    /**
     * True once a loader has filled or every group has failed, or a bid layer has ended its layers.
     */
    public boolean chainFinished;
    public boolean chainAborted;
    /**
     * The bidders did not all give a price in time.
     */
    public boolean bidTimedOut;
    public boolean allBiddingDone;
    /**
     * A bidder has loaded, so its ad is the fallback when the waterfall fails.
     */
    public boolean fallbackMode;
    public boolean hasNextLoader;

    private final IAdListener2 workerListener;
    private final CsjExtraParams csjExtraParams;
    private final StringBuilder logBuilder = new StringBuilder();
    /**
     * Head and tail of the group chain that addGroup builds.
     */
    private AdStratifyGroup firstGroup;
    private AdStratifyGroup lastGroup;
    /**
     * Each loader made by addLoader takes the next value, starting at 0, as its ecpmIndex.
     */
    private int loaderCount;
    /**
     * The latest failure message, which becomes the message of the final failure.
     */
    private String lastError;
    /**
     * Set once by finish, useCached or the final failure in loadNext. After that, loaded events
     * and further fills or failures are ignored.
     */
    private boolean done;
    private boolean needLoad;

    public LoadContext(AdWorker adWorker, Context adContext, PositionConfigBean positionConfig,
                       AdWorkerParams params, String sessionId, IAdListener2 workerListener) {
        // Example: position 1001 with session s1 gives the name "1001_s1", and buildWaterfall
        // names its group "1001_s1_1".
        super(adWorker.getPosId() + "_" + sessionId, 0);
        this.adWorker = adWorker;
        this.adContext = adContext;
        this.positionConfig = positionConfig;
        this.params = params;
        this.sessionId = sessionId;
        this.workerListener = workerListener;
        positionId = adWorker.getPosId();
        tag = AdLoader.AD_LOG_TAG;
        logPrefix = "[广告位" + positionId + "]";
        // The load is its own loadContext, so inherited code that reads loadContext reaches this
        // object.
        loadContext = this;
        csjExtraParams = new CsjExtraParams(positionId);
    }

    /**
     * Builds the waterfall: one group with a loader for each code position, in config order, each
     * from the source registered for its platform.
     */
    public void buildWaterfall() {
        AdStratifyGroup waterfall = new AdStratifyGroup(name + "_1", 1);
        addGroup(waterfall);
        List<PositionConfigBean.PositionConfigItem> items = positionConfig.getAdConfig();
        // The list is iterated with no null check, so the config must have one. A code position
        // whose source makes no loader is left out, because addLoader then returns null without
        // adding anything.
        for (PositionConfigBean.PositionConfigItem item : items) {
            addLoader(waterfall, AdSource.get(item.getAdPlatform()), item);
        }
    }

    /**
     * Builds the real-time bid: a group of the bidding code positions, which the server's
     * waterfall fills, then the other code positions as the next group.
     */
    public void buildRealtimeBid() {
        RealtimeBidGroup bidGroup = new RealtimeBidGroup(name + "_1", 1);
        AdStratifyGroup waterfall = new AdStratifyGroup(name + "_2", 2);
        // Both groups are added before any loader, so the bid group loads first and the waterfall
        // is its nextGroup. Each item goes to exactly one of the two, by its property.
        addGroup(bidGroup);
        addGroup(waterfall);
        for (PositionConfigBean.PositionConfigItem item : positionConfig.getAdConfig()) {
            boolean bidding = item.getProperty() == PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING;
            addLoader(bidding ? bidGroup : waterfall, AdSource.get(item.getAdPlatform()), item);
        }
    }

    /**
     * Builds the multi-channel load: one unit that loads the strategy's candidates together.
     */
    public void buildMultiChannel() {
        // The load itself is the unit's listener, so the unit's result comes back through
        // onUnitLoaded and onUnitFailed.
        addGroup(new DefaultMultiChannelUnit(this, positionConfig));
    }

    public void addGroup(AdStratifyGroup newGroup) {
        newGroup.loadContext = this;
        if (firstGroup == null) {
            firstGroup = newGroup;
        } else {
            // lastGroup is non-null whenever firstGroup is, since the first add sets both.
            lastGroup.nextGroup = newGroup;
        }
        lastGroup = newGroup;
    }

    /**
     * Makes the loader of item with source and appends it to target; null when the source makes
     * none.
     */
    public AdLoader addLoader(AdStratifyGroup target, AdSource source, PositionConfigBean.PositionConfigItem item) {
        LoaderEvents events = new LoaderEvents();
        AdLoader adLoader = source.createLoader(adContext, item, events, params, tag);
        if (adLoader == null) {
            return null;
        }
        // createLoader needs the events object, so it exists before the loader and only learns its
        // loader here.
        events.loader = adLoader;
        adLoader.targetWorker = adWorker;
        adLoader.positionType = positionConfig.getAdPositionType();
        // Example: the third loader made gets ecpmIndex 2, whichever group it joins.
        adLoader.ecpmIndex = loaderCount++;
        adLoader.getStatisticsAdBean().setSessionId(sessionId);
        adLoader.getStatisticsAdBean().setAdPosId(positionId);
        adLoader.getStatisticsAdBean().setTargetAdWorkerHashCode(adWorker.hashCode());
        csjExtraParams.applyCsjParams(adLoader);
        target.add(adLoader);
        // The first loader made, in any group. notifyBidResult and findBidLoader walk along
        // nextLoader starting from it.
        if (loaderChain == null) {
            loaderChain = adLoader;
        }
        return adLoader;
    }

    @Override
    public void load() {
        idle = false;
        // load always starts from the first group; with no groups at all, it fails at once through
        // loadNext.
        group = firstGroup;
        if (group == null) {
            loadNext();
        } else {
            group.load();
        }
    }

    /**
     * The current group is done without a fill: the next group loads, or the load fails.
     */
    public void loadNext() {
        AdStratifyGroup next = group != null ? group.nextGroup : null;
        // Moving to the next group does not check done; only the final failure is guarded.
        if (next != null) {
            group = next;
            next.load();
            return;
        }
        // done ensures the failure is reported at most once and never after a fill.
        if (done) {
            return;
        }
        done = true;
        chainFinished = true;
        idle = true;
        String message = lastError != null ? lastError : "广告位没有可加载的代码位";
        // Posted rather than called, unlike onAdLoaded in finish, which the worker hears directly.
        handler.post(() -> workerListener.onAdFailed(message));
    }

    /**
     * The ad of adLoader fills the load; the bidders learn whether they won.
     */
    void finish(AdLoader adLoader) {
        // The first fill wins, and a loader that loads later is ignored.
        if (done) {
            return;
        }
        done = true;
        chainFinished = true;
        // Both the loader's group and the load record the fill, so getLoader returns it at either
        // level.
        adLoader.stratifyGroup.onFilled(adLoader);
        onFilled(adLoader);
        // Bid results go out before the worker hears onAdLoaded.
        notifyBidResult(adLoader);
        logBuilder.append("代码位[").append(adLoader.getPositionId()).append("]加载成功；");
        workerListener.onAdLoaded();
    }

    /**
     * Each bidder that got a price wins against the next best price, or loses to the winner.
     */
    private void notifyBidResult(AdLoader winner) {
        // second is the highest-priced other loader with a price, whether bidding or not. Example:
        // the winner is at 30, one loader loaded at 25 and one only got a price of 20. second is
        // the 25 one, and each other bidder with a price gets biddingECPMLoss(winner).
        AdLoader second = null;
        for (AdLoader l = loaderChain; l != null; l = l.nextLoader) {
            if (l != winner && hasPrice(l) && (second == null || l.getEcpmByProperty() > second.getEcpmByProperty())) {
                second = l;
            }
        }
        for (AdLoader l = loaderChain; l != null; l = l.nextLoader) {
            if (l.isBiddingMode() && hasPrice(l)) {
                if (l == winner) {
                    l.biddingECPMWin(second);
                } else {
                    l.biddingECPMLoss(winner);
                }
            }
        }
    }

    private static boolean hasPrice(AdLoader adLoader) {
        // A loader has a price if it loaded or if its server-to-server price request succeeded,
        // even with no ad.
        return adLoader.loadSucceed || adLoader.isBiddingStatusS2sGetPriceSuccess();
    }

    /**
     * The loaded bidder with the highest price, or null.
     */
    public AdLoader findBidLoader() {
        AdLoader best = null;
        for (AdLoader l = loaderChain; l != null; l = l.nextLoader) {
            // Only bidders that loaded count. The comparison is strict, so on a tie the one
            // earlier in the chain is kept.
            if (l.isBiddingMode() && l.loadSucceed && (best == null || l.getEcpmByProperty() > best.getEcpmByProperty())) {
                best = l;
            }
        }
        return best;
    }

    /**
     * needLoad: the next group must load even when a bidder has an ad.
     */
    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    /**
     * The waterfall has ended without a fill: the best bidder's ad fills the load, or the next
     * group loads.
     */
    public void loadFallback() {
        // With needLoad set, the bidders' ads are passed over and the next group always loads.
        AdLoader best = needLoad ? null : findBidLoader();
        if (best != null) {
            finish(best);
        } else {
            loadNext();
        }
    }

    /**
     * True when the bid group has no bidder.
     */
    public boolean isBidConfigEmpty() {
        // Reads the current group, so it answers for the bid group only while that group is
        // loading. A load with no current group counts as empty.
        return group == null || group.firstLoader == null;
    }

    /**
     * Records the prices of the platforms, taken in group, in the tiers of the position's strategy:
     * the load's price table and the bid configs of the waterfall candidates.
     */
    public void updateEcpm(Map<String, Double> ecpmMap, int property, AdStratifyGroup group) {
        AutoStrategyConfig.AutoStrategyConfigTables strategy = LoaderManager.findStrategy(positionConfig.getAutoStrategyId());
        // Example: prices {A: 8.0, B: 12.5} give topSource B and top 12.5, and both entries get
        // bidSourceIdMax B and bidPriceMax 12.5. Because top starts at 0 and the test is strict,
        // with no price above 0 the maximum stays "EMPTY" at 0.
        String topSource = "EMPTY";
        double top = 0;
        for (Map.Entry<String, Double> price : ecpmMap.entrySet()) {
            if (price.getValue() > top) {
                top = price.getValue();
                topSource = price.getKey();
            }
        }
        Map<String, LoaderManager.EcpmEntry> table = new HashMap<>();
        for (Map.Entry<String, Double> price : ecpmMap.entrySet()) {
            // Each platform gets its own entry, built for the level of the group that took the
            // prices.
            LoaderManager.BidConfig entry = LoaderManager.createEntry(property, strategy, group.level, price.getValue(), price.getKey());
            entry.bidSourceIdMax = topSource;
            entry.bidPriceMax = top;
            entry.highestBidEcpm = top;
            table.put(price.getKey(), entry);
        }
        // Replaces any earlier table for this load instead of merging, so platforms missing from
        // ecpmMap drop out.
        getLoaderManager().putEcpmTable(getEcpmKey(), table);
    }

    public LoaderManager getLoaderManager() {
        return LoaderManager.getInstance();
    }

    /**
     * The key of this load's price table: the load's name.
     */
    public String getEcpmKey() {
        return name;
    }

    @Override
    public void onUnitLoaded(AdLoader best) {
        finish(best);
    }

    @Override
    public void onUnitFailed(AdLoaderContext unit) {
        loadNext();
    }

    void onLoaderFailed(AdLoader adLoader, String message) {
        // Only records the message, for the final failure and the log; it does not move the load
        // on.
        lastError = message;
        logBuilder.append("代码位[").append(adLoader.getPositionId()).append("]加载失败：")
                .append(message).append("；");
    }

    /**
     * Serves the load with an ad that an earlier load put into its pool: no network loads, and the
     * ad's events now come to this load, and it shows with this load's params.
     */
    public void useCached(AdLoader cached) {
        LoaderEvents events = new LoaderEvents();
        events.loader = cached;
        // Swapping the listener and params makes the cached ad's later show events reach this
        // load's worker listener.
        cached.adListener = events;
        cached.params = params;
        cached.targetWorker = adWorker;
        // Sets done without going through finish, so no bid results go out and only the load, not
        // any group, records the fill.
        done = true;
        chainFinished = true;
        onFilled(cached);
        workerListener.onAdLoaded();
    }

    /**
     * The worker waited too long: the load goes on, but a fill now counts as a timeout fill.
     */
    public void markTimeout() {
        // Only the group loading now is marked. A group that starts later keeps timeout false,
        // while the load's own flag stays set.
        timeout = true;
        if (group != null) {
            group.timeout = true;
        }
    }

    public AdStratifyGroup getFirstGroup() {
        return firstGroup;
    }

    /**
     * What happened to each code position, for the worker's debug message.
     */
    public String getLog() {
        return logBuilder.toString();
    }

    public void destroy() {
        // Destroys every loader in each group's chain and releases units, after which the units
        // ignore their loaders' ends.
        for (AdStratifyGroup g = firstGroup; g != null; g = g.nextGroup) {
            for (AdLoader l = g.firstLoader; l != null; l = l.nextLoader) {
                l.destroy();
            }
            if (g instanceof AdLoaderContext) {
                ((AdLoaderContext) g).release();
            }
        }
    }

    /**
     * Takes one loader's events: a fill ends the load, a failure goes on to the next code position,
     * and the rest go to the worker.
     */
    private final class LoaderEvents implements IAdListener2 {
        /**
         * Set by addLoader or useCached right after construction.
         */
        private AdLoader loader;

        @Override
        public void onAdLoaded() {
            // Once the load is done, the loader is not marked as succeeded and no group hears of
            // it.
            if (done) {
                return;
            }
            loader.onLoadSucceed();
            // The loader's own group decides what follows: a plain group fills the load, while a
            // unit only ends that loader.
            loader.stratifyGroup.onLoaderLoaded(loader);
        }

        @Override
        public void onAdFailed(String msg) {
            // Unlike onAdLoaded, a failure is passed on even after the load is done.
            loader.loadFailStat(msg);
            loader.loadNext();
        }

        @Override
        public void onAdClicked() {
            // This and the events below pass straight through to the worker's listener.
            workerListener.onAdClicked();
        }

        @Override
        public void onAdShowed() {
            workerListener.onAdShowed();
        }

        @Override
        public void onAdShowFailed() {
            workerListener.onAdShowFailed();
        }

        @Override
        public void onAdShowFailed(ErrorInfo errorInfo) {
            workerListener.onAdShowFailed(errorInfo);
        }

        @Override
        public void onAdClosed() {
            workerListener.onAdClosed();
        }

        @Override
        public void onRewardFinish() {
            workerListener.onRewardFinish();
        }

        @Override
        public void onSkippedVideo() {
            workerListener.onSkippedVideo();
        }

        @Override
        public void onStimulateSuccess() {
            workerListener.onStimulateSuccess();
        }

        @Override
        public void onStimulateFail(ErrorInfo errorInfo) {
            workerListener.onStimulateFail(errorInfo);
        }

        @Override
        public void onAdExtraReward(ExtraRewardInfo info) {
            workerListener.onAdExtraReward(info);
        }

        @Override
        public void onVideoFinish() {
            workerListener.onVideoFinish();
        }
    }
}
