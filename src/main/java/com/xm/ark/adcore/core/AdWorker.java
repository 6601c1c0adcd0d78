/*
 * Drives one ad position through a cycle of loading and showing. load() resets the per-load state
 * and fetches the position config asynchronously, falling back to the static per-position copy
 * when that fetch fails. onConfig then builds a LoadContext (real-time bid, multi-channel or
 * waterfall) wired to a private WorkerListener, and tries the normal cache pool before arming a
 * main-thread timeout and starting the load. WorkerListener drops events from stale or destroyed
 * loads, moves status through the STATUS_ values, feeds statistics through a per-load
 * StatisticsCorrector and forwards events to the caller's listener. show() works only while status
 * is exactly STATUS_LOADED, a loader is held and that loader is not impression-limited.
 */
package com.xm.ark.adcore.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.xm.ark.adcore.ad.data.AdInfo;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.SimpleAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdStratifyGroup;
import com.xm.ark.adcore.ad.loader.ImpressionLimiter;
import com.xm.ark.adcore.ad.loader.LoadContext;
import com.xm.ark.adcore.ad.loader.cache.BaseAdCache;
import com.xm.ark.adcore.ad.loader.manager.CachePoolRemoverFactory;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.ad.loader.manager.StatisticsCorrector;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.statistics.bean.AdImpressionInfo;
import com.xm.ark.adcore.ad.statistics.bean.AdLoaderInfo;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;
import com.xm.ark.base.utils.IdGenerator;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Loads and shows the ad of one ad position. load() gets the position's config from the ad server
 * (or the last one it got, when the server fails), builds a loader for each code position through
 * the AdSource registered for its platform, and loads them in waterfall order until one fills.
 * Events go to the listener; show() shows the filled ad.
 */
public class AdWorker {
    /**
     * Values of status: load() sets LOADING, WorkerListener sets LOADED, SHOWN and CLOSED,
     * onLoadFailed sets FAILED, and clearCache and reset go back to IDLE.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOADED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_SHOWN = 4;
    public static final int STATUS_CLOSED = 5;
    private static final String TAG = "xmscenesdk_AD_WORKER";
    private static final String AD_HOST = "https://commerce.adsdk.example/";
    /**
     * The last config the server gave for each position.
     */
    private static final Map<String, PositionConfigBean> CONFIG_CACHE = new ConcurrentHashMap<>();

    private final Context context;
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final MTrackManager mTrackManager;
    /**
     * Keyed by load-context name; getLoaderInfo creates entries lazily and this class removes
     * none.
     */
    private final Map<String, AdLoaderInfo> loaderInfos = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so the timeout always runs on the UI thread, whichever thread
     * armed it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can cancel whatever timeout is pending before a new
     * one is armed.
     */
    private final Runnable timeoutRunnable = this::onLoadTimeout;
    /**
     * Not final because destroy swaps in a SimpleAdListener, so events arriving after destroy
     * reach no caller.
     */
    private IAdListener listener;
    private PositionConfigBean positionConfig;
    private LoadContext loadContext;
    private StatisticsCorrector statisticsCorrector;
    private AdLoader loader;
    private int status = STATUS_IDLE;
    private boolean destroyed;
    /**
     * Reset by every load(); set only by loadPushCacheSafe when it answers with the held ad.
     */
    private boolean pushCached;
    private boolean videoFinished;
    private String trackId;
    private String adExtra;
    private String cacheKey;
    private String debugMessage = "";
    private HighEcpmPositionConfigBean.HighEcpmPositionConfigItem ecpmConfigItem;
    private long minEcpm;
    private long maxEcpm;

    public AdWorker(Context context, SceneAdRequest request, AdWorkerParams params, IAdListener listener) {
        this.context = context;
        this.request = request;
        this.params = params;
        // A null listener is replaced here, so no later call on listener needs a null check.
        this.listener = listener != null ? listener : new SimpleAdListener();
        mTrackManager = new MTrackManager(request.getAdPosId());
    }

    public void load() {
        if (destroyed) {
            return;
        }
        // Cancels the previous load's timeout so it cannot fail this new load.
        handler.removeCallbacks(timeoutRunnable);
        status = STATUS_LOADING;
        pushCached = false;
        videoFinished = false;
        // Clearing loader and loadContext makes the previous load's WorkerListener fail isCurrent,
        // so its late results are ignored.
        loader = null;
        loadContext = null;
        mTrackManager.reset();
        mTrackManager.getTrackBean().setPreTakeBegin(SystemClock.uptimeMillis());
        mTrackManager.setFirstPreTakeTime(System.currentTimeMillis());
        // The id is made before the asynchronous config request, so it belongs to this load call
        // even if load() runs again meanwhile.
        String sessionId = IdGenerator.newSessionId();
        debugMessage = "广告位[" + getPosId() + "]请求配置；";
        LogUtils.logi(TAG, debugMessage);
        // A fresh config replaces the cached copy. A failed request reuses the last good copy and
        // flags it as coming from cache. When both are missing, onConfig receives null and reports
        // failure.
        requestPositionConfig(config -> {
            if (config != null) {
                CONFIG_CACHE.put(getPosId(), config);
            } else {
                config = CONFIG_CACHE.get(getPosId());
                if (config != null) {
                    config.setConfigFromCache(true);
                }
            }
            onConfig(config, sessionId);
        });
    }

    /**
     * Asks the ad server for the position's config; the callback gets null when the request or its
     * answer fails.
     */
    private void requestPositionConfig(Consumer<PositionConfigBean> callback) {
        String url = NetUrlBuilder.buildUrl(AD_HOST, "commerce_ad_service", "/api/ad/position/config/" + getPosId());
        NetRequest.requestBuilder(context).url(url).method(Request.Method.GET).success(response -> {
            PositionConfigBean config = null;
            try {
                // A body that cannot be parsed leaves config null, so it is handled the same way
                // as a network failure.
                config = JSON.parseObject(response.toString(), PositionConfigBean.class);
            } catch (Exception e) {
                LogUtils.loge(TAG, e);
            }
            callback.accept(config);
        }).fail(error -> {
            LogUtils.logw(TAG, "广告位[" + getPosId() + "]请求配置失败：" + error);
            callback.accept(null);
        }).build().request();
    }

    /**
     * Loads only when there is no ad yet: a held ad that is ready is reported as loaded again.
     */
    public void loadPushCacheSafe() {
        // A ready held ad is reported without a new request. While a load is in progress this
        // method does nothing at all.
        if (isAdCached()) {
            pushCached = true;
            listener.onAdLoaded();
        } else if (!isLoading()) {
            load();
        }
    }

    /**
     * The destroyed check matters because this runs from the network callback, possibly after
     * destroy().
     */
    private void onConfig(PositionConfigBean config, String sessionId) {
        if (destroyed) {
            return;
        }
        if (config == null) {
            onLoadFailed("广告位[" + getPosId() + "]获取配置失败");
            return;
        }
        positionConfig = config;
        SceneAdPath path = request.getAdPath();
        // Position info is recorded before the empty-config check, so a position with no code
        // positions is still tracked.
        mTrackManager.applyPositionInfo(config, path != null ? path.getActivityEntrance() : null);
        mTrackManager.applyPositionConfig(config);
        // A null or empty code-position list fails the load before any loader is built.
        if (config.getAdConfig() == null || config.getAdConfig().isEmpty()) {
            onLoadFailed("广告位[" + getPosId() + "]没有配置代码位");
            return;
        }
        WorkerListener workerListener = new WorkerListener();
        LoadContext newContext = createLoadContext(config, sessionId, workerListener);
        // The listener must know its context before loadContext is set, otherwise isCurrent would
        // compare against null and drop every event.
        workerListener.loadContext = newContext;
        loadContext = newContext;
        mTrackManager.getTrackBean().setLoaderKey(newContext.getName());
        // Walks the whole loader chain and stamps every loader's statistics with the track id,
        // strategy type and scene path, not only the loader that fills.
        for (AdLoader l = newContext.loaderChain; l != null; l = l.getNextLoader()) {
            StatisticsAdBean bean = l.getStatisticsAdBean();
            bean.setTrackId(trackId);
            bean.setAutoStrategyType(config.getAutoStrategyType());
            if (path != null) {
                bean.setActivityEntrance(path.getActivityEntrance());
                bean.setActivityId(path.getActivityId());
            }
        }
        // A new corrector per load, so one load's held statistics events never mix with another's.
        statisticsCorrector = new StatisticsCorrector();
        // A loader already pooled under the normal cache key wins over a new request; in that case
        // no timeout is armed and no load starts.
        AdLoader cached = BaseAdCache.getNormalPoolCache().getAdLoader(getNormalCacheKey(), null, false, false);
        if (cached != null) {
            // No bid runs for a pooled ad, so no eCPM table comes.
            statisticsCorrector.onBiddingEcpmTableReady(null, 0);
            newContext.useCached(cached);
            return;
        }
        // A maxWaitMs of zero or less means the load has no timeout.
        if (config.getMaxWaitMs() > 0) {
            handler.postDelayed(timeoutRunnable, config.getMaxWaitMs());
        }
        newContext.load();
    }

    /**
     * Builds the load of the position from its config: a real-time bid when its strategy type asks
     * for one, the candidates of its strategy through a multi-channel unit for any other strategy
     * type, else the waterfall of its code positions.
     */
    private LoadContext createLoadContext(PositionConfigBean config, String sessionId, WorkerListener workerListener) {
        LoadContext newContext = new LoadContext(this, context, config, params, sessionId, workerListener);
        // Real-time bid is checked first because isAutoStrategyMode is also true for that type.
        // The check reads positionConfig, which onConfig set just before calling this method.
        if (config.getAutoStrategyType() == LoadContext.STRATEGY_REALTIME_BID) {
            newContext.buildRealtimeBid();
        } else if (isAutoStrategyMode()) {
            newContext.buildMultiChannel();
        } else {
            newContext.buildWaterfall();
        }
        return newContext;
    }

    /**
     * Notes in the debug message how many code positions the strategy kept for the load of key.
     */
    public void setCandidateCount(String key, int count) {
        // Appends rather than replaces, so the message keeps the counts of every load since the
        // last load() reset it.
        debugMessage += "[" + key + "]候选代码位" + count + "个；";
    }

    /**
     * Any load failure, whether from config, empty setup, timeout or the loaders, ends here with
     * status FAILED and one onAdFailed call to the listener.
     */
    private void onLoadFailed(String message) {
        status = STATUS_FAILED;
        debugMessage += message;
        LogUtils.logw(TAG, message);
        listener.onAdFailed(message);
    }

    /**
     * The waterfall took longer than the config's wait: the load is reported failed with code 500,
     * but it goes on, and an ad that fills later is kept.
     */
    private void onLoadTimeout() {
        // Does nothing after a reset, or when the chain has already finished before the delayed
        // run fires.
        if (loadContext == null || loadContext.chainFinished) {
            return;
        }
        // After this mark, the load's later onAdLoaded or onAdFailed goes to
        // onTimedOutLoadFinished instead of the caller's listener.
        loadContext.markTimeout();
        mTrackManager.getTrackBean().setMGetCode(500);
        onLoadFailed("广告位[" + getPosId() + "]加载超时");
    }

    /**
     * A load that had timed out has finished: a show held back by the timeout is reported now.
     */
    private void onTimedOutLoadFinished(LoadContext finished) {
        // The delayed show report is sent only if the loader info of this context name was flagged
        // as having reported the timeout.
        if (getLoaderInfo(finished.getName()).isTimeoutReported()) {
            mTrackManager.reportMShowDelayed(finished);
        }
    }

    public void show(Activity activity) {
        // An orientation of -1 is passed through to the loader unchanged.
        show(activity, -1);
    }

    public void show(Activity activity, int orientation) {
        if (destroyed) {
            return;
        }
        // Traced before the checks, so failed show attempts are counted as well.
        mTrackManager.traceFirstShow(this, getPosId(), mTrackManager.getSessionId());
        // Requires exactly STATUS_LOADED, so once the ad has been shown or closed, further calls
        // fail with code -1 until the next load.
        if (loader == null || status != STATUS_LOADED) {
            notifyShowFailed(new ErrorInfo(-1, "广告位[" + getPosId() + "]没有可展示的广告"));
        } else if (ImpressionLimiter.isImpressionLimited(loader)) {
            notifyShowFailed(new ErrorInfo(-2, "代码位[" + loader.getPositionId() + "]未到展示间隔"));
        } else {
            loader.show(activity, orientation);
        }
        // Appended on every call, whether the show succeeded or failed.
        debugMessage += "展示；";
    }

    private void notifyShowFailed(ErrorInfo errorInfo) {
        debugMessage += errorInfo.getMessage() + "；";
        // loader may be null here, when there was nothing to show.
        mTrackManager.onAdShowFail(this, loader, errorInfo);
        // Callers that implement IAdListener2 receive the ErrorInfo; plain listeners only get the
        // call without details.
        if (listener instanceof IAdListener2) {
            ((IAdListener2) listener).onAdShowFailed(errorInfo);
        } else {
            listener.onAdShowFailed();
        }
    }

    public void trackMPrepare() {
        mTrackManager.trackManualPrepare(params != null ? params.getAdScene() : null);
    }

    public void trackMGet() {
        mTrackManager.trackMGet(this);
    }

    public void pause() {
        if (loader != null) {
            loader.pause();
        }
    }

    public void resume() {
        if (loader != null) {
            loader.resume();
        }
    }

    /**
     * Drops the held ad that was not shown.
     */
    public void clearCache() {
        // Only an unshown, filled ad is destroyed; a shown ad or a load still in progress is left
        // alone.
        if (loader != null && status == STATUS_LOADED) {
            loader.destroy();
            loader = null;
            status = STATUS_IDLE;
        }
    }

    /**
     * Forgets the last load, keeping the position's config.
     */
    public void reset() {
        // Neither destroys the old LoadContext nor clears positionConfig; its late events are
        // dropped because loadContext becomes null.
        handler.removeCallbacks(timeoutRunnable);
        status = STATUS_IDLE;
        loader = null;
        loadContext = null;
        mTrackManager.reset();
    }

    public void destroy() {
        // Set first, so async callbacks and WorkerListener events stop at their destroyed checks.
        destroyed = true;
        handler.removeCallbacks(timeoutRunnable);
        if (loadContext != null) {
            loadContext.destroy();
        }
        loader = null;
        listener = new SimpleAdListener();
    }

    public AdInfo getCurrentAdInfo() {
        return loader != null ? loader.getAdInfo() : null;
    }

    public AdLoader getLoader() {
        return loader;
    }

    public void setLoader(AdLoader loader) {
        this.loader = loader;
    }

    public AdSource getAdSource() {
        return loader != null ? loader.getSource() : null;
    }

    public AdStratifyGroup getStratifyGroup() {
        // The current LoadContext serves as the stratify group; it is null before the first config
        // arrives and after a reset.
        return loadContext;
    }

    public AdLoaderInfo getLoaderInfo(String key) {
        // Creates an info on first use, so callers always get a non-null object to read or flag.
        AdLoaderInfo info = loaderInfos.get(key);
        if (info == null) {
            info = new AdLoaderInfo();
            loaderInfos.put(key, info);
        }
        return info;
    }

    public AdWorkerParams getParams() {
        return params;
    }

    public String getPosId() {
        return request.getAdPosId();
    }

    public String getAdPositionId() {
        return getPosId();
    }

    public String getAdUnitId() {
        return getPosId();
    }

    /**
     * The session id of the last load.
     */
    public String getRequestId() {
        return loadContext != null ? loadContext.sessionId : null;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setScenePath(SceneAdPath path) {
        request.setAdPath(path);
    }

    /**
     * Extra values of this worker, as a JSON object, read back with getExtra.
     */
    public void setAdExtra(String extra) {
        adExtra = extra;
    }

    public String getExtra(String key) {
        JSONObject extra = parseExtra();
        // A missing key gives null; a present key gives its value as a string.
        return extra.has(key) ? extra.optString(key) : null;
    }

    public String getStringByKey(String key) {
        return getExtra(key);
    }

    public int getCountByKey(String key) {
        // A missing key or a value that is not a number gives 0.
        return parseExtra().optInt(key, 0);
    }

    private JSONObject parseExtra() {
        try {
            // A null or malformed extra gives an empty object, so none of the getters throws.
            return new JSONObject(adExtra != null ? adExtra : "{}");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void updateEcpmConfig(HighEcpmPositionConfigBean.HighEcpmPositionConfigItem item, long minEcpm, long maxEcpm) {
        this.ecpmConfigItem = item;
        this.minEcpm = minEcpm;
        this.maxEcpm = maxEcpm;
    }

    /**
     * The lowest price a bid may win with, from updateEcpmConfig.
     */
    public long getMinPrice() {
        return minEcpm;
    }

    public long getMaxWaitMs() {
        return positionConfig != null ? positionConfig.getMaxWaitMs() : 0;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public String getNormalCacheKey() {
        // Defaults to the position id; the high-eCPM and bottom keys below resolve to this same
        // key.
        return cacheKey != null ? cacheKey : getPosId();
    }

    public String getHighEcpmCacheKey() {
        return getNormalCacheKey();
    }

    public String getBottomCacheKey() {
        return getNormalCacheKey();
    }

    /**
     * The share pool is keyed by the position type.
     */
    public String getShareCacheKey() {
        // Null until a config has arrived.
        return positionConfig != null ? String.valueOf(positionConfig.getAdPositionType()) : null;
    }

    public int getAdStatus() {
        return status;
    }

    public boolean isLoading() {
        return status == STATUS_LOADING;
    }

    public boolean isFailed() {
        return status == STATUS_FAILED;
    }

    public boolean isFinished() {
        return new ResultChecker(this).isFinished();
    }

    public boolean isShown() {
        // A closed ad still counts as shown.
        return status == STATUS_SHOWN || status == STATUS_CLOSED;
    }

    public boolean isClosed() {
        return status == STATUS_CLOSED;
    }

    /**
     * An ad has filled and waits for its show.
     */
    public boolean isPreloaded() {
        return status == STATUS_LOADED && loader != null;
    }

    public boolean isExpired() {
        return loader != null && loader.isExpired();
    }

    /**
     * A held, filled ad whose loader has not expired; isAdCached means the same.
     */
    public boolean isReady() {
        return isPreloaded() && !isExpired();
    }

    public boolean isAdCached() {
        return isReady();
    }

    /**
     * True when the last loadPushCacheSafe was answered with the held ad.
     */
    public boolean isPushCached() {
        return pushCached;
    }

    public boolean isVideoPlaying() {
        AdSourceType type = loader != null ? loader.getAdSourceType() : null;
        // Only while a reward or full-screen video is shown and no onVideoFinish has come since
        // the last load().
        return status == STATUS_SHOWN && !videoFinished
                && (type == AdSourceType.REWARD_VIDEO || type == AdSourceType.FULL_VIDEO);
    }

    /**
     * False once destroyed, or while the held ad's code position must wait for its show interval.
     */
    public boolean isAvailable() {
        // With no loader held, only destroy makes this false.
        return !destroyed && (loader == null || !ImpressionLimiter.isImpressionLimited(loader));
    }

    public boolean isAutoStrategyMode() {
        // True for any strategy type above zero, including real-time bid.
        return positionConfig != null && positionConfig.getAutoStrategyType() > 0;
    }

    public boolean isBiddingMode() {
        // True if even one code position is a bidding one.
        if (positionConfig != null && positionConfig.getAdConfig() != null) {
            for (PositionConfigBean.PositionConfigItem item : positionConfig.getAdConfig()) {
                if (item.getProperty() == PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getLoadMode() {
        return loader != null ? loader.getLoadMode() : 0;
    }

    public String getAdName() {
        return positionConfig != null ? positionConfig.getAdPosName() : null;
    }

    public String getAdTitle() {
        return loader != null ? loader.getAdInfo().getTitle() : null;
    }

    public String getAdDescription() {
        return loader != null ? loader.getAdInfo().getDescription() : null;
    }

    public String getAdId() {
        return loader != null ? loader.getPositionId() : null;
    }

    public int getAdTypeCode() {
        // With no ad held, the code of OTHER is returned.
        return loader != null ? loader.getAdSourceType().getType() : AdSourceType.OTHER.getType();
    }

    public String getSourceName() {
        return loader != null ? loader.getSource().getSourceType() : null;
    }

    public Double getEcpm() {
        return loader != null ? loader.getEcpm() : null;
    }

    /**
     * What happened in the last load and show, for the debug screens.
     */
    public String getDebugMessage() {
        // Built on every call from the worker's own notes plus the current context's log.
        return debugMessage + (loadContext != null ? loadContext.getLog() : "");
    }

    /**
     * The load's ad source, unit and impression events go through its corrector. A strategy load
     * puts its bidding eCPM table into the LoaderManager, and the corrector holds the events until
     * it is there; any other load has no table to wait for.
     */
    private StatisticsCorrector statistics() {
        // Looked up on every call, so the first event after the strategy publishes its table
        // releases the held events.
        Map<String, LoaderManager.EcpmEntry> table = loadContext != null
                ? LoaderManager.getInstance().getEcpmTable(loadContext.getEcpmKey()) : null;
        // A load without a strategy has no table to wait for and releases with null. For example,
        // a plain waterfall position gets a null table, isAutoStrategyMode is false, so the
        // corrector is released at once.
        if (table != null || !isAutoStrategyMode()) {
            statisticsCorrector.onBiddingEcpmTableReady(table, 0);
        }
        return statisticsCorrector;
    }

    /**
     * Takes the events of a load's loaders. Load results of a load that is no longer the current
     * one are dropped.
     */
    private final class WorkerListener implements IAdListener2 {
        private LoadContext loadContext;

        private boolean isCurrent() {
            // Compared by identity, so a load replaced by a newer load() or cleared by reset
            // counts as stale.
            return !destroyed && loadContext == AdWorker.this.loadContext;
        }

        @Override
        public void onAdLoaded() {
            if (!isCurrent()) {
                return;
            }
            // A fill cancels the pending timeout; after a timeout has already fired, removing it
            // again does nothing.
            handler.removeCallbacks(timeoutRunnable);
            loader = loadContext.getLoader();
            // Pooled under the normal key, so a later onConfig with the same key can reuse this
            // loader instead of loading again.
            BaseAdCache.getNormalPoolCache().putAdLoader(getNormalCacheKey(), loader);
            StatisticsAdBean bean = loader.getStatisticsAdBean();
            // Counts the length of the chain. For example, with four loaders and the fill at eCPM
            // index 1, the unit is reported as position 2 of 4.
            int total = 0;
            for (AdLoader l = loadContext.loaderChain; l != null; l = l.getNextLoader()) {
                total++;
            }
            statistics().onAdSourceStatistic(bean, loader.getEcpmIndex(), loader.getPositionId());
            // The request time is taken from the filled loader's own start and finish stamps.
            statistics().onAdUnitStatistic(bean, bean.getFinishRequestTime() - bean.getStartRequestTime(),
                    loader.getEcpmIndex() + 1, total);
            getLoaderInfo(loadContext.getName()).setStatisticsAdBean(loader.getStatisticsAdBean());
            boolean timedOut = loadContext.isTimeout();
            // Set even after a timeout, so an ad that fills late can still be shown.
            status = STATUS_LOADED;
            if (timedOut) {
                onTimedOutLoadFinished(loadContext);
            } else {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(String msg) {
            if (!isCurrent()) {
                return;
            }
            handler.removeCallbacks(timeoutRunnable);
            // A timed-out load already reported its failure, so it is not reported a second time.
            if (loadContext.isTimeout()) {
                onTimedOutLoadFinished(loadContext);
            } else {
                onLoadFailed(msg);
            }
        }

        @Override
        public void onAdShowed() {
            // Set even when no loader is held, so isShown turns true on any show event.
            status = STATUS_SHOWN;
            if (loader != null) {
                // Recording the impression makes ImpressionLimiter hold back the next show of this
                // code position.
                ImpressionLimiter.recordImpression(loader);
                // The shown loader is taken out of its cache pool so it cannot be handed out
                // again.
                CachePoolRemoverFactory.create(loader, AdWorker.this, TAG).removeFromCache(loader.getStatisticsAdBean(), loader);
                statistics().onAdImpressionStatistic(loader.getStatisticsAdBean(),
                        new AdImpressionInfo(loader.getEcpm(), System.currentTimeMillis()),
                        loader.getEcpmIndex(), loader.getPositionId());
                BidRecordManager.getInstance().record(loader);
            }
            mTrackManager.onAdShow(AdWorker.this, loader);
            listener.onAdShowed();
        }

        @Override
        public void onAdShowFailed() {
            // Show failures without details get code -1 before going through notifyShowFailed.
            onAdShowFailed(new ErrorInfo(-1, "展示失败"));
        }

        @Override
        public void onAdShowFailed(ErrorInfo errorInfo) {
            notifyShowFailed(errorInfo);
        }

        @Override
        public void onAdClicked() {
            listener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            status = STATUS_CLOSED;
            listener.onAdClosed();
        }

        @Override
        public void onRewardFinish() {
            listener.onRewardFinish();
        }

        @Override
        public void onSkippedVideo() {
            listener.onSkippedVideo();
        }

        @Override
        public void onStimulateSuccess() {
            listener.onStimulateSuccess();
        }

        @Override
        public void onStimulateFail(ErrorInfo errorInfo) {
            // Plain IAdListener callers are not told about this failure.
            if (listener instanceof IAdListener2) {
                ((IAdListener2) listener).onStimulateFail(errorInfo);
            }
        }

        @Override
        public void onAdExtraReward(ExtraRewardInfo info) {
            if (listener instanceof IAdListener2) {
                ((IAdListener2) listener).onAdExtraReward(info);
            }
        }

        @Override
        public void onVideoFinish() {
            // Stops isVideoPlaying reporting true for the rest of this show.
            videoFinished = true;
            listener.onVideoFinish();
        }
    }

    /**
     * Tells whether a worker's load has an outcome.
     */
    public static class ResultChecker {
        private final AdWorker adWorker;

        public ResultChecker(AdWorker adWorker) {
            this.adWorker = adWorker;
        }

        /**
         * True once the load has filled, failed or timed out, and after the ad is shown.
         */
        public boolean isFinished() {
            // Reads the worker's private status directly, so the result always matches its current
            // state.
            int status = adWorker.status;
            return status == STATUS_LOADED || status == STATUS_FAILED
                    || status == STATUS_SHOWN || status == STATUS_CLOSED;
        }
    }

    /**
     * What a worker's bidding needs from it.
     */
    public static class BidHelper {
        private final AdWorker adWorker;

        public BidHelper(AdWorker adWorker) {
            this.adWorker = adWorker;
        }

        /**
         * Puts the highest first price of the bid, and its platform, on the statistics of every
         * loader of the load of session sessionId.
         */
        public void reportBiddingPrice(double ecpm, String sourceType, String sessionId) {
            LoadContext current = adWorker.loadContext;
            // A price from an earlier session is ignored, so it cannot be stamped onto a newer
            // load's loaders.
            if (current == null || !current.sessionId.equals(sessionId)) {
                return;
            }
            for (AdLoader l = current.loaderChain; l != null; l = l.getNextLoader()) {
                l.getStatisticsAdBean().setBidPriceMax(ecpm);
                l.getStatisticsAdBean().setBidSourceIdMax(sourceType);
            }
        }

        /**
         * The serial waterfall after the bid starts: it gets the whole wait again.
         */
        public void onLoadStart() {
            // Cancels the first timeout and arms a new one, so the waterfall gets the full wait
            // counted from now.
            adWorker.handler.removeCallbacks(adWorker.timeoutRunnable);
            if (adWorker.getMaxWaitMs() > 0) {
                adWorker.handler.postDelayed(adWorker.timeoutRunnable, adWorker.getMaxWaitMs());
            }
        }
    }
}
