/*
 * Drives the realtime-bid stage of ad loading. After the bidding loaders report prices, it gathers
 * each source's best ecpm, asks the bid service for a waterfall config, and then either fills the
 * realtime bid group or hands control to the next or fallback load. startChain is reached either
 * when all bidding prices arrive or through the timeout action, and the started flag lets only the
 * first caller go on. A 5-second timer, posted before the request, races the config callbacks:
 * each callback removes it, and once it has fired, the timedOut flag makes later responses return
 * early. prepareLoad should run first, because it sets the log prefix and may end the chain at
 * once.
 */
package com.xm.ark.adcore.ad.loader;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.xm.ark.adcore.ad.controller.AdRequestController;
import com.xm.ark.adcore.ad.controller.BidRequestBuilder;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.BidRequestCallback;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.StatisticsReporter;
import unnamed.ThreadHelper;

/**
 * <pre>
 * 本类为实时Bid算法广告源加载的核心类
 * </pre>
 */
class RealtimeBidLoader implements BidConfigCallback, BidRequestCallback {
    /**
     * BID算法策略获取瀑布流超时时间
     */
    public static final int TIMEOUT_MS = 5000;

    private final LoadContext context;
    private final String logTag;
    private final AdWorker adWorker;
    private String logPrefix;
    /**
     * Set once by startChain, so the collect-and-request sequence runs at most once per loader
     * even if both the all-prices callback and the timeout action fire.
     */
    private final AtomicBoolean started;
    /**
     * Set only in onConfigLoaded after validation, and fillOrLoadNext fills the group only when it
     * is true; volatile, so a write in one callback is seen by reads on another thread.
     */
    private volatile boolean configParsed;
    /**
     * Set after the timeout's own failure handling has run, so any config response arriving later
     * returns early in both callbacks.
     */
    private volatile boolean timedOut;
    /**
     * Posted in startChain with TIMEOUT_MS and removed by either config callback.
     */
    private final Runnable timeoutRunnable;
    /**
     * Uptime in ms taken just before the request is executed; used for the request cost and the
     * failure statistics.
     */
    private long requestStartTime;

    public RealtimeBidLoader(LoadContext context) {
        this.context = context;
        this.logTag = context.tag;
        this.adWorker = context.adWorker;
        this.started = new AtomicBoolean(false);
        this.timedOut = false;
        this.timeoutRunnable = () -> onConfigTimeout();
    }

    /**
     * 上报最高的一价及其平台
     */
    private void reportBiddingPrice(double ecpm, String sourceType, String sid) {
        AdWorker.BidHelper bidHelper = new AdWorker.BidHelper(adWorker);
        bidHelper.reportBiddingPrice(ecpm, sourceType, sid);
    }

    /**
     * 请求填充加载下一层广告层
     */
    private void loadNextLayer() {
        // 标记Bid层已超时
        context.bidTimedOut = true;
        LogUtils.logi(logTag, logPrefix + "当前Bid层触发【超时】，尝试串行加载下一层");
        // startChain returns at once if it already ran, so a late timeout does not send a second
        // request.
        startChain();
    }

    /**
     * 设置分层加载结束
     */
    private void markLoadFinished() {
        context.chainFinished = true;
        context.chainAborted = true;
    }

    /**
     * <pre>
     * 构建所有BidLoader加载的EcpmMap
     * </pre>
     */
    private Map<String, Double> collectEcpmMap() {
        // ecpmMap 以sourceType为key存放数据
        Map<String, Double> ecpmMap = new ConcurrentHashMap<>();
        // topSourceType 代表所有平台中ecpm最高的平台，如全部没有加载成功时，值为EMPTY
        String topSourceType = "EMPTY";
        double ecpm;
        // 当前最高的一价ecpm
        double lastEcpm = 0.0;
        // Walks the whole chain but counts only bidding or multilevel loaders; a source seen more
        // than once keeps its highest value, and a failed bid counts as -1. Example: A at 3.2, B
        // failed, then A again at 2.0 gives {A:3.2, B:-1.0}, and A at 3.2 is reported. The top
        // only moves on a strictly higher ecpm above 0, so ties keep the earlier loader, and if no
        // ecpm is positive the report is EMPTY with 0.0.
        AdLoader loader = context.loaderChain;
        while (loader != null) {
            if (loader.isBiddingMode() || loader.isMultilevelMode()) {
                String sourceType = loader.getSource().getSourceType();
                if (loader.isBiddingStatusS2sGetPriceSuccess()
                        || loader.loadSucceed) {
                    // 获取价格成功或加载成功时，取其ecpm
                    ecpm = loader.getEcpmByProperty();
                } else {
                    // Bidding失败的取默认值-1
                    ecpm = -1.0;
                }
                if (!ecpmMap.containsKey(sourceType)) {
                    ecpmMap.put(sourceType, ecpm);
                } else {
                    Double value = ecpmMap.get(sourceType);
                    if (value == null) {
                        value = -1.0;
                    }
                    if (ecpm > value) {
                        ecpmMap.put(sourceType, ecpm);
                    }
                }
                if (ecpm > lastEcpm) {
                    topSourceType = sourceType;
                    lastEcpm = ecpm;
                }
            }
            loader = loader.getNextLoader();
        }
        // Only startChain calls this method, and it runs once, so the top price is reported once
        // per loader.
        reportBiddingPrice(lastEcpm, topSourceType, context.sessionId);
        return ecpmMap;
    }

    /**
     * ecpmMap对象转换为json字符串。
     * 为了节省性能，仅在开启了log开关的情况下转换
     */
    private String toJsonForLog(Map<?, ?> ecpmMap) {
        // Returns an empty string when the map is null or logging is off, which skips the JSON
        // work.
        if (ecpmMap != null && LogUtils.isLogEnable()) {
            return JSON.toJSONString(ecpmMap);
        } else {
            return "";
        }
    }

    /**
     * 上报本次参与竞价的所有平台实时价格
     */
    private void reportEcpmAll(Map ecpmMap) {
        // Stores the prices as bidding-property ecpm for the current group, then has the loader
        // manager report them under the group id and the context's ecpm key.
        context.updateEcpm(ecpmMap, PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING, context.group);
        context.getLoaderManager().reportEcpm(context.group.groupId, context.getEcpmKey());
    }

    /**
     * 过滤掉key为EMPTY的项
     */
    private Map<String, Double> filterEmptyKey(Map<String, Double> map) {
        // Builds a new map and leaves the input unchanged, because startChain still reports the
        // unfiltered map afterwards.
        Map<String, Double> filterMap = new HashMap<>();
        for (Entry<String, Double> entry : map.entrySet()) {
            if (!entry.getKey().equals("EMPTY")) {
                filterMap.put(entry.getKey(), entry.getValue());
            }
        }
        return filterMap;
    }

    /**
     * 是否已成功解析瀑布流配置
     */
    private boolean isConfigParsed() {
        return configParsed;
    }

    private void onConfigTimeout() {
        // Runs the normal failure path, statistics and fillOrLoadNext, while timedOut is still
        // false, then sets it so a late success or failure returns early.
        onConfigFailed(500, "BID算法策略获取瀑布流超时");
        timedOut = true;
    }

    /**
     * 请求BID实时算法的瀑布流配置，结果通过回调通知。
     *
     * @param ecpmMap              各个平台的ecpm，EMPTY应提前过滤掉
     * @param getBidConfigCallback 结果回调
     */
    protected void requestBid(Map<String, Double> ecpmMap, BidRequestCallback getBidConfigCallback) {
        if (AdConfigSwitch.isBidDebug()) {
            LogUtils.logd(logTag, logPrefix + "开始请求Bid实时算法" + " 瀑布流配置，ecpm参数：" + toJsonForLog(ecpmMap));
        }
        // The layer is fixed at 1; startChain passes this loader as the callback, so the result
        // comes back to onConfigLoaded or onConfigFailed.
        BidRequestBuilder builder = BidRequestBuilder.builder()
                .withPositionId(context.positionId)
                .withParams(context.params)
                .withSessionId(context.sessionId)
                .withMaxWaitMs(context.adWorker.getMaxWaitMs())
                .withMinPrice(context.adWorker.getMinPrice())
                .withLayer(1)
                .withEcpm(ecpmMap)
                .withCallback(getBidConfigCallback)
                .build();
        // Taken after building and just before execute, so the measured cost covers only the
        // request itself.
        requestStartTime = SystemClock.uptimeMillis();
        AdRequestController.getInstance(context.adContext).execute(builder);
    }

    @Override
    public void onConfigLoaded(PositionConfigBean bean) {
        LogUtils.logd(logTag, logPrefix + "获取瀑布流配置，收到返回信息");
        // Removing the timer first stops the timeout from firing after a response has been
        // handled.
        context.handler.removeCallbacks(timeoutRunnable);
        if (timedOut) {
            LogUtils.logd(logTag, logPrefix + "获取瀑布流配置成功，但已超时，跳过");
            return;
        }
        // A missing or empty config is turned into a failure, so it is reported and moves on to
        // the next load like any other failure.
        if (bean == null || bean.getAdConfig() == null || bean.getAdConfig().size() == 0) {
            LogUtils.logd(logTag, logPrefix + "获取瀑布流配置成功，但没有返回瀑布流配置信息，当作失败来处理");
            onConfigFailed(-500, "BID算法策略没有下发瀑布流配置");
            return;
        }
        // 获取配置后，构建Bid分层加载
        if (!(context.group instanceof RealtimeBidGroup)) {
            // This check guards the cast below; a plain group is treated as a failure.
            LogUtils.logd(logTag, logPrefix + "获取瀑布流配置成功，但构建异常，没有使用实时Bid算法策略组");
            onConfigFailed(-500, "BID算法策略不能使用普通瀑布流组");
            return;
        }
        LogUtils.logd(logTag, logPrefix + "获取瀑布流配置，解析成功");
        // Must be set before fillOrLoadNext, which takes the fill branch only when this is true.
        configParsed = true;
        // Cost in ms since execute was called: a request sent at 1000 and answered at 1350 gives
        // 350.
        long requestCost = SystemClock.uptimeMillis() - requestStartTime;
        RealtimeBidGroup group = (RealtimeBidGroup) context.group;
        group.setRequestCost(requestCost);
        group.applyConfig(bean);
        fillOrLoadNext();
    }

    @Override
    public void onConfigFailed(int code, String message) {
        LogUtils.logd(logTag, logPrefix + "获取瀑布流配置，失败：" + code + "-" + message);
        context.handler.removeCallbacks(timeoutRunnable);
        if (timedOut) {
            return;
        }
        // An absent or finished worker gets no statistics and no further loading.
        if (adWorker == null || adWorker.isFinished()) {
            return;
        }
        long endRequestTime = SystemClock.uptimeMillis();
        StatisticsAdBean statisticsAdBean = new StatisticsAdBean();
        statisticsAdBean.setTargetAdWorkerHashCode(adWorker.hashCode());
        statisticsAdBean.setSessionId(context.sessionId);
        statisticsAdBean.setAdPosId(adWorker.getPosId());
        statisticsAdBean.setStartRequestTime(requestStartTime);
        statisticsAdBean.setFinishRequestTime(endRequestTime);
        statisticsAdBean.setStgType("1");
        statisticsAdBean.setConfigResultCode(code);
        statisticsAdBean.setConfigResultMessage(message);
        statisticsAdBean.setAdError("算法实时bid二次请求");
        statisticsAdBean.setLoadMode(adWorker.getLoadMode());
        statisticsAdBean.setAutoStrategyType(LoadContext.STRATEGY_REALTIME_BID);
        StatisticsReporter.report(statisticsAdBean);
        // Unless a config was parsed earlier, fillOrLoadNext takes its no-fill branch here.
        fillOrLoadNext();
    }

    @Override
    public void fillOrLoadNext() {
        // Fills only when there is both a group and a parsed config; otherwise the chain is closed
        // and loading moves on.
        if (context.group != null && isConfigParsed()) {
            LogUtils.logd(logTag, logPrefix + "开始执行瀑布流填充逻辑");
            context.group.fill();
        } else {
            if (!isConfigParsed()) {
                LogUtils.logi(logTag, logPrefix + "没有拿到有效的瀑布流配置");
            } else {
                // Reached when the config was parsed but the group is null.
                LogUtils.logi(logTag, logPrefix + "当前分层为最后分层，无下一分层");
            }
            // 标记无下一层并结束分层，再加载后续逻辑
            context.hasNextLoader = false;
            context.chainFinished = true;
            context.chainAborted = true;
            // fallbackMode chooses between the fallback load and the normal next load.
            if (context.fallbackMode) {
                context.loadFallback();
            } else {
                context.loadNext();
            }
        }
    }

    @Override
    public Runnable getTimeoutAction() {
        // Used as the bid-layer timeout: it marks the layer as timed out and starts the chain if
        // that has not happened yet.
        return () -> loadNextLayer();
    }

    @Override
    public void onAllBiddingPriceReceived() {
        // allBiddingDone stops a second notice from getting this far; startChain also has its own
        // once-only guard.
        if (!context.allBiddingDone) {
            context.allBiddingDone = true;
            LogUtils.logd(logTag, logPrefix + "全部Bidding拿到价格，开始瀑布流的串行请求");
            startChain();
        }

    }

    @Override
    public void onBiddingFinished() {
        // 没有下一个加载器时，标记需要加载
        AdLoader nextLoader = context.findBidLoader();
        // If no further bid loader exists, the context is marked as needing to load; the fallback
        // load starts either way.
        context.hasNextLoader = nextLoader != null;
        if (!context.hasNextLoader) {
            context.setNeedLoad(true);
        }
        context.loadFallback();
    }

    @Override
    public void startChain() {
        // 只执行一次
        if (!started.compareAndSet(false, true)) {
            return;
        }
        // 收集参与竞价的各平台ecpm
        Map<String, Double> initialEcpmMap = collectEcpmMap();
        // 剔除key为EMPTY的项
        Map<String, Double> filteredEcpmMap = filterEmptyKey(initialEcpmMap);
        // 管理器未登记当前AdWorker时，异步上报实时价格
        if (!context.getLoaderManager().isRegistered(context.adWorker)) {
            // The unfiltered map, EMPTY included, is reported on a worker thread, and only when
            // the manager has not registered this AdWorker.
            ThreadHelper.runInWorker(() -> reportEcpmAll(initialEcpmMap));
        }
        AdWorker.BidHelper bidHelper = new AdWorker.BidHelper(context.adWorker);
        bidHelper.onLoadStart();
        // 启动超时计时
        context.handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        // 用过滤后的ecpm请求瀑布流配置
        requestBid(filteredEcpmMap, this);
    }

    @Override
    public boolean prepareLoad() {
        // The prefix is copied only here, so every later log line depends on prepareLoad having
        // run.
        logPrefix = context.logPrefix;
        // A null group marks the chain finished but does not return; the empty-config check below
        // still runs.
        if (context.group == null) {
            markLoadFinished();
        }
        LogUtils.logd(logTag, logPrefix + "使用Bid实时算法策略，串行加载广告配置");
        // With an empty bid config, configParsed is still false, so fillOrLoadNext moves to the
        // next or fallback load and this method returns false.
        if (context.isBidConfigEmpty()) {
            LogUtils.logi(logTag, logPrefix + "当前Bid配置为空，尝试加载下一层");
            markLoadFinished();
            fillOrLoadNext();
            return false;
        }
        return true;
    }
}
