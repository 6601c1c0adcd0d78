/*
 * Tracks one ad position's request funnel in a single MTrackBean and reports M_prepare, M_get and
 * M_show events through StatisticsReporter. A session id is created by autoPrepare, which
 * trackMGet triggers when tracking is open and no id exists yet. Two atomic flags pair each M_get
 * with an M_show: traceFirstShow makes sure an M_get was sent before a show, reportShow clears
 * both flags after an M_show, and the next trackMGet then replaces the session id. The apply
 * methods set source type and stage from position config, and two walkers derive the requesting
 * and filled waterfall levels from the linked stratify groups.
 */
package com.xm.ark.adcore.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdStratifyGroup;
import com.xm.ark.adcore.ad.loader.CacheStratifyGroup;
import com.xm.ark.adcore.ad.loader.LoadContext;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.ad.statistics.bean.AdLoaderInfo;
import com.xm.ark.adcore.ad.statistics.bean.MTrackBean;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.base.utils.IdGenerator;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.StatisticsReporter;

class MTrackManager {

    // setupMTrack 的调用来源
    public static final int TRIGGER_PREPARE = 0;
    public static final String TAG = "M_track";
    public static final int TRIGGER_MGET = 1;

    private final String posId;
    private final MTrackBean trackBean;
    /**
     * True right after refreshSessionId gives a fresh id; reportShow sets it false once an M_show
     * used that id, which makes the next M_get or show replace the id first.
     */
    private final AtomicBoolean sessionUsed;
    /**
     * Set when trackMGet passes its guards and actually reports, cleared together with sessionUsed
     * after an M_show.
     */
    private final AtomicBoolean mGetDone;
    /**
     * Uptime in ms of the first traceFirstShow since the last reset; null means no show has been
     * traced.
     */
    private Long firstShowTime;

    MTrackManager(String posId) {
        this.posId = posId;
        trackBean = new MTrackBean();
        trackBean.setPosId(posId);
        sessionUsed = new AtomicBoolean(false);
        mGetDone = new AtomicBoolean(false);
    }

    /**
     * Setting sessionUsed here is what stops trackMGet's compareAndSet from replacing this fresh
     * id a second time.
     */
    private void refreshSessionId () {
        trackBean.setSessionId(IdGenerator.newSessionId());
        LogUtils.logd(TAG, "设置新的SessionId " + trackBean.getSessionId());
        sessionUsed.set(true);
    }

    private void invokeTrackGet(AdWorker adWorker) {
        LogUtils.logd(TAG, "调用 trackMGetInner");
        trackMGet(adWorker);
    }

    /**
     * For an M_get code of 500 with a known loader, the first show marks that loader's timeout as
     * reported and holds the M_show back; reportMShowDelayed sends it later, and any further show
     * reports at once.
     */
    private void reportShow(AdWorker adWorker) {
        boolean reportNow = true;
        if (trackBean.getMGetCode() == 500) {
            String loaderKey = trackBean.getLoaderKey();
            if (!TextUtils.isEmpty(loaderKey)) {
                AdLoaderInfo loaderInfo = adWorker.getLoaderInfo(loaderKey);
                // 超时且尚未标记时，先标记，M_show 延后上报
                if (!loaderInfo.isTimeoutReported()) {
                    loaderInfo.setTimeoutReported(true);
                    reportNow = false;
                }
            }
        }

        // Show level is stored in both branches, so a held-back M_show still carries the level
        // seen at show time.
        trackBean.setShowLevel(getRequestingStgLevel(adWorker.getStratifyGroup()));
        if (reportNow) {
            // Clearing both flags closes this M_get/M_show pair; the next trackMGet sees
            // sessionUsed false and starts a new session id.
            mGetDone.set(false);
            sessionUsed.set(false);
            reportMShow(adWorker.getStratifyGroup());
        } else {
            LogUtils.logd(TAG, "超时失败的情况，MShow延时上报");
        }
    }

    /**
     * Fill level is read when the event is sent, so a delayed report uses the group state at that
     * later moment.
     */
    private void reportMShow(AdStratifyGroup stratifyGroup) {
        trackBean.setFillLevel(getFillStgLevel(stratifyGroup));
        LogUtils.logd(TAG, "上报M_show");
        StatisticsReporter.reportMShow(trackBean);
    }

    private void ensureMGetBeforeShow(AdWorker adWorker) {
        // 如果在触发M_show的时候，当前sessionId，
        // 已经被使用过，这个时候，
        // 先补充一个M_get事件，
        // 并且刷新sessionId
        // 之后再触发M_show

        // 如果当前会话，没有配套调用mGet，补一个M_get事件
        boolean used = sessionUsed.get();
        boolean mGetCalled = mGetDone.get();
        if (used && mGetCalled) {
            return;
        }
        // Cases: fresh id with M_get done returns; a used id gets a new id plus M_get; a fresh id
        // without M_get only gets the M_get. refreshSessionId sets sessionUsed true first, so
        // trackMGet does not replace the id again.
        if (!used) {
            LogUtils.logd(TAG, "触发M_show时，当前sessionId，已被使用过，补充一个M_get，并刷新sessionId");
            refreshSessionId();
        } else {
            LogUtils.logd(TAG, "触发M_show时，没有配套调用mGet，补一个M_get 事件");
        }
        invokeTrackGet(adWorker);
    }

    /**
     * Does nothing unless scene params exist and the M_track switch is open; then it enables
     * tracking, and an M_get trigger with no session id also runs autoPrepare to create one. A
     * prepare trigger only enables.
     */
    private void setupMTrack(int trigger, String adScene) {
        SceneAdParams sceneAdParams = AdConfigSwitch.getSceneAdParams();
        if (sceneAdParams != null && AdConfigSwitch.isMTrackOpen()) {
            sceneAdParams.setEnableMTrack(true);
            if (trigger == TRIGGER_MGET && TextUtils.isEmpty(trackBean.getSessionId())) {
                autoPrepare(adScene);
            }
        }
    }

    private String adSceneOf(AdWorkerParams adWorkerParams) {
        String adScene = null;
        if (adWorkerParams != null) {
            adScene = adWorkerParams.getAdScene();
        }
        return adScene;
    }

    /**
     * Only a level-0 LoadContext is unwrapped to its first group; any other group is returned
     * unchanged. The result may be null, which both callers check.
     */
    private AdStratifyGroup unwrapFirstGroup(AdStratifyGroup stratifyGroup) {
        AdStratifyGroup firstWaterfallGroup = stratifyGroup;
        if (firstWaterfallGroup.getLevel() == 0
                && firstWaterfallGroup instanceof LoadContext) {
            firstWaterfallGroup = ((LoadContext) firstWaterfallGroup).getFirstGroup();
        }
        return firstWaterfallGroup;
    }

    /**
     * Walks the groups from the first one: a group that finished loading, or a last group with
     * nothing loading, gives -2; a loading group gives its loader's ecpm index (-2 if the loader
     * is null) or else its level; channel mode gives 0; a null input gives -1. Example: level 1
     * timed out with a next group, level 2 idle, level 3 loading with no loader, so the result is
     * 3.
     */
    private int getRequestingStgLevel(AdStratifyGroup adLoaderStratifyGroup) {
        LogUtils.logv(TAG, "getRequestingStgLevel ");
        if (adLoaderStratifyGroup == null) {
            LogUtils.logv(TAG, "getRequestingStgLevel adLoaderStratifyGroup == null");
            return -1;
        }
        AdStratifyGroup firstWaterfallGroup = unwrapFirstGroup(adLoaderStratifyGroup);
        if (firstWaterfallGroup == null) {
            LogUtils.logv(TAG, "getRequestingStgLevel firstWaterfallGroup == null");
            return -2;
        }
        int requestingLevel = -2;
        AdStratifyGroup group = firstWaterfallGroup;
        while (true) {
            LogUtils.logv(TAG, "check adConfigs level : " + group.getLevel());
            boolean loadDone = group.isLoadDone();
            boolean timeout = group.isTimeout();

            // 已有加载结果：不在请求中
            if (loadDone) {
                requestingLevel = -2;
                LogUtils.logv(TAG, "getRequestingStgLevel isLoadDone level : " + group.getLevel());
                break;
            }

            // A timed-out group is skipped if another group follows; it is neither treated as
            // loading nor checked for channel mode.
            if (timeout) {
                if (group.getNextGroup() == null) {
                    LogUtils.logd(TAG, "timeout and no next group, finish!");
                    requestingLevel = -2;
                    break;
                }
            } else {
                boolean isLoading = !group.isIdle();

                // 渠道模式下请求层级记为 0
                if (group.isChannelMode() && adLoaderStratifyGroup.hasLoader()) {
                    requestingLevel = 0;
                    LogUtils.logv(TAG, "getRequestingStgLevel channel mode : " + requestingLevel);
                    break;
                }

                if (isLoading) {
                    int ecpmIndex;
                    if (group.hasLoader()) {
                        AdLoader loader = group.getLoader();
                        ecpmIndex = (loader != null ? loader.getEcpmIndex() : -2);
                        LogUtils.logv(TAG, "getRequestingStgLevel loading ecpmIndex : " + ecpmIndex);
                    } else {
                        ecpmIndex = group.getLevel();
                        LogUtils.logv(TAG, "getRequestingStgLevel isLoading level : " + ecpmIndex);
                    }
                    requestingLevel = ecpmIndex;
                    break;
                }

                if (group.getNextGroup() == null) {
                    LogUtils.logd(TAG, "No next group, finish!");
                    requestingLevel = -2;
                    break;
                }
            }
            group = group.getNextGroup();
            if (group == null) {
                requestingLevel = -1;
                break;
            }
        }
        return requestingLevel;
    }

    /**
     * Needs AdWorker.load() to have run, since an empty group name returns before anything is
     * reported. Bid fields come from the best loader's stats when a max bid source exists;
     * otherwise stage 1 gives -1 with blank strings, and other stages give 0. A finished load sets
     * stage 4 with a loader or 3 without, plus level -2; otherwise the live requesting level is
     * computed.
     */
    void trackMGet(AdWorker adWorker) {
        AdLoader loader = adWorker.getLoader();
        AdWorkerParams params = adWorker.getParams();
        String loaderKey = "";
        if (adWorker.getStratifyGroup() != null) {
            loaderKey = adWorker.getStratifyGroup().getName();
        }

        String adScene = adSceneOf(params);
        setupMTrack(TRIGGER_MGET, adScene);
        // A null id here means setupMTrack did not open tracking, or autoPrepare returned early
        // because tracking was disabled.
        if (trackBean.getSessionId() == null) {
            LogUtils.logd(TAG, "MGet功能未启用，不需要上报M_get");
            LogUtils.logd(TAG, "手动调用M_get，设置MTrack功能为开");
            return;
        }

        if (TextUtils.isEmpty(loaderKey)) {
            LogUtils.logd(TAG, "先调用AdWorker.load()，再调用trackMGet()");
            return;
        }

        mGetDone.set(true);
        long current = SystemClock.uptimeMillis();
        trackBean.setPreTakeEnd(current);
        // Only the first M_get after a reset sets this, so repeat calls move preTakeEnd but not
        // the first preTake.
        if (trackBean.getFirstPreTakeEnd() == null) {
            trackBean.setFirstPreTakeEnd(current);
        }
        LogUtils.logd(TAG, "本次调用MGet的preTake耗时：" + (trackBean.getPreTakeEnd() - trackBean.getPreTakeBegin()) + "，真实按第一次调用的preTake：" + trackBean.getFirstPreTake());
        StatisticsAdBean bestLoaderBean = adWorker.getLoaderInfo(loaderKey).getStatisticsAdBean();
        if (bestLoaderBean != null && !TextUtils.isEmpty(bestLoaderBean.getBidSourceIdMax())) {
            trackBean.setAdEcpm(bestLoaderBean.getAdEcpm());
            trackBean.setAdEcpmReveal(bestLoaderBean.getAdEcpmReveal());
            trackBean.setBidPriceMax(bestLoaderBean.getBidPriceMax());
            trackBean.setBidSourceIdMax(bestLoaderBean.getBidSourceIdMax());
            trackBean.setBidRange(bestLoaderBean.getBidRange());
        } else if (trackBean.getStage() == 1) {
            trackBean.setBidPriceMax(-1d);
            trackBean.setBidSourceIdMax("");
            trackBean.setBidRange("");
        } else {
            trackBean.setBidPriceMax(0.00d);
        }

        trackBean.setHasLoader(false);

        // 加载已结束时不再计算请求层级
        boolean finished = new AdWorker.ResultChecker(adWorker).isFinished();

        if (finished) {
            if (loader != null) {
                trackBean.setHasLoader(true);
                trackBean.setStage(4);
            } else {
                trackBean.setStage(3);
            }
            trackBean.setRequestingLevel(-2);
        } else {
            long start = System.currentTimeMillis();
            int requestingLevel = getRequestingStgLevel(adWorker.getStratifyGroup());
            trackBean.setRequestingLevel(requestingLevel);
            long cost = System.currentTimeMillis() - start;
            LogUtils.logd(TAG, "setMGetRequestingLevel："
                    + trackBean.getRequestingLevel() + "，调用耗时：" + cost + "ms");
        }


        // Built once and kept until reset clears it, so every M_get in between shares one key.
        if (trackBean.getTrackKey() == null) {
            trackBean.setTrackKey(trackBean.buildTrackKey());
        }

        // Example: after an M_show, sessionUsed is false, so this M_get swaps in a new id and sets
        // the flag again; a second M_get before any show keeps that id.
        if (sessionUsed.compareAndSet(false, true)) {
            LogUtils.logd(TAG, "上一次sessionId，已有展示，刷新sessionId");
            refreshSessionId();
        }

        LogUtils.logd(TAG, "上报M_get");
        StatisticsReporter.reportMGet(trackBean);
    }

    /**
     * bean must be non-null. Priority is taken from the last adConfig item, and stays 0 when the
     * list is null or empty.
     */
    void applyPositionInfo(PositionConfigBean bean, String pageSource) {
        trackBean.setPosId(posId);
        trackBean.setAdPosName(bean.getAdPosName());
        trackBean.setAdPositionType(bean.getAdPositionType());
        trackBean.setAdPositionTypeName(bean.getAdPositionTypeName());

        trackBean.setVAdPosId(bean.getVAdPosId());
        trackBean.setVadPosName(bean.getVadPosName());

        trackBean.setStgId(bean.getStgId());
        trackBean.setStgName(bean.getStgName());

        trackBean.setCrowdId(bean.getCrowdId());

        trackBean.setPageSource(pageSource);

        List<PositionConfigBean.PositionConfigItem> adConfigs = bean.getAdConfig();
        PositionConfigBean.PositionConfigItem lastPositionItem = null;
        boolean hasAdConfig = adConfigs != null && adConfigs.size() > 0;
        if (hasAdConfig) {
            lastPositionItem = adConfigs.get(adConfigs.size() - 1);
        }

        int priority = 0;
        if (lastPositionItem != null) {
            priority = lastPositionItem.getPriorityS();
        }
        trackBean.setPriority(priority);
    }

    /**
     * Only switches tracking on; no session id is made and no M_prepare is sent until autoPrepare
     * runs.
     */
    void trackManualPrepare(String adScene) {
        setupMTrack(TRIGGER_PREPARE, adScene);
        LogUtils.logd(TAG, "手动调用M_prepare，设置MTrack功能为开");
    }

    /**
     * 更新show 事件
     */
    void onAdShow(AdWorker adWorker, AdLoader loader) {
        // Expects AdConfigSwitch.getSceneAdParams() to be non-null, since it is dereferenced
        // without a check. Success is recorded with error code 0 and a fixed delay of 200.
        if (trackBean.getSessionId() == null || !AdConfigSwitch.getSceneAdParams().isEnableMTrack()) {
            LogUtils.logd(TAG, "M_get/M_show 功能未启用，不上报trackMShow");
            return;
        }
        if (loader != null) {
            trackBean.setAdEcpm(loader.getStatisticsAdBean().getAdEcpm());
            trackBean.setAdEcpmReveal(loader.getStatisticsAdBean().getAdEcpmReveal());
        }
        trackBean.setShowSuccess(true);
        trackBean.setShowErrorCode(0);
        trackBean.setShowDelay(200);
        trackBean.setShowMessage("");
        LogUtils.logd(TAG, "updateOnAdShow");
        reportShow(adWorker);
    }

    /**
     * Clears per-request values only; the session id and both session flags are untouched, so a
     * session outlives a reset. Source type 2 distinguishes this state from the 0 and 1 set by the
     * apply methods.
     */
    void reset() {
        trackBean.setRequestTime(0L);
        firstShowTime = null;
        trackBean.setSourceType(2);
        trackBean.setTrackKey(null);
        trackBean.setFirstPreTakeEnd(null);
        trackBean.setShowLevel(-1);
        trackBean.setAdEcpm(0.00d);
        trackBean.setAdEcpmReveal(0.00d);
        trackBean.setBidPriceMax(-1d);
        trackBean.setBidRange("");
        trackBean.setBidSourceIdMax("");
        trackBean.setStage(0);
    }

    /**
     * 更新show 失败事件
     */
    void onAdShowFail(AdWorker adWorker, AdLoader loader, ErrorInfo error) {
        if (trackBean.getSessionId() == null || !AdConfigSwitch.getSceneAdParams().isEnableMTrack()) {
            LogUtils.logd(TAG, "M_get/M_show 功能未启用，不上报trackMShow fail");
            return;
        }
        if (loader != null) {
            trackBean.setAdEcpm(loader.getStatisticsAdBean().getAdEcpm());
            trackBean.setAdEcpmReveal(loader.getStatisticsAdBean().getAdEcpmReveal());
        }
        trackBean.setShowSuccess(false);
        trackBean.setShowFailCode(error.getCode());
        trackBean.setShowMessage(error.getMessage());
        LogUtils.logd(TAG, "updateOnAdShowFail");
        reportShow(adWorker);
    }

    /**
     * Runs the M_get check on every call but records the time only on the first call after a
     * reset; posId and sessionId serve only the logs.
     */
    void traceFirstShow(AdWorker adWorker, String posId, String sessionId) {
        if (!AdConfigSwitch.getSceneAdParams().isEnableMTrack()) {
            return;
        }
        ensureMGetBeforeShow(adWorker);
        if (firstShowTime == null) {
            long current = SystemClock.uptimeMillis();
            LogUtils.logd(TAG, "记录广告位[" + posId + "], SessionId[" + sessionId + "]首次调用展示的时间：" + current);
            firstShowTime = current;
        } else {
            LogUtils.logd(TAG, "广告位[" + posId + "], SessionId["
                    + sessionId + "]多次调用展示，当前时间为：" + SystemClock.uptimeMillis() + "，首次调用时间为：" + firstShowTime);
        }
    }

    MTrackBean getTrackBean() {
        return trackBean;
    }

    /**
     * The scene tag is written only when non-empty, so an earlier tag survives an empty scene. The
     * id is refreshed before M_prepare, so that event carries the new session id.
     */
    void autoPrepare(String adScene) {
        if (!AdConfigSwitch.getSceneAdParams().isEnableMTrack()) {
            LogUtils.logd(TAG, "M_get/M_show 功能未启用，不调用M_prepare");
            return;
        }
        // 记录自动调用M_prepare的时间
        trackBean.setAutoPrepareTime(SystemClock.uptimeMillis());
        // 设置场景标记(可为空)
        if (!TextUtils.isEmpty(adScene)) {
            trackBean.setSceneTag(adScene);
        }
        LogUtils.logd(TAG, "自动调用M_prepare");

        refreshSessionId();
        StatisticsReporter.reportMPrepare(trackBean);
    }


    /**
     * Any non-empty source id from the item replaces the stored one; a null item or empty id
     * leaves the stored value as it is.
     */
    void applySourceId(LoaderManager.LoaderItem loaderItem) {
        String sourceId = null;
        if (loaderItem != null) {
            sourceId = loaderItem.sourceId;
        }
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        String sourceIdStr = trackBean.getSourceId();
        if (TextUtils.isEmpty(sourceIdStr)) {
            trackBean.setSourceId(sourceId);
        } else if (!sourceId.equals(sourceIdStr)) {
            // 当新的sourceId与已有的不一样时，更新为新的sourceId
            trackBean.setSourceId(sourceId);
        }
    }


    /**
     * Returns the level of the first group that has a timeout fill or finished loading, checked in
     * that order per group. It returns -1 for a null input, a cache group served directly, a
     * failed last layer, or no filled group, and -2 when the unwrapped first group is null.
     * Example: level 1 not done, level 2 done, so the result is 2.
     */
    int getFillStgLevel(AdStratifyGroup adLoaderStratifyGroup) {
        LogUtils.logv(TAG, "getFillStgLevel ");
        if (adLoaderStratifyGroup == null) {
            LogUtils.logv(TAG, "getFillStgLevel adLoaderStratifyGroup == null");
            return -1;
        }

        AdStratifyGroup firstWaterfallGroup = unwrapFirstGroup(adLoaderStratifyGroup);
        if (firstWaterfallGroup == null) {
            LogUtils.logv(TAG, "getFillStgLevel firstWaterfallGroup == null");
            return -2;
        }

        //直接使用缓存的情况不算填充
        if (firstWaterfallGroup instanceof CacheStratifyGroup) {
            LogUtils.logv(TAG, "直接使用缓存的情况，不算填充");
            return -1;
        }
        int fillLevel = -1;
        AdStratifyGroup group = firstWaterfallGroup;
        while (true) {
            LogUtils.logv(TAG, "check adConfigs level : " + group.getLevel());
            if (group.isTimeoutFill()) {
                fillLevel = group.getLevel();
                LogUtils.logv(TAG, "getFillStgLevel timeout fill level : " + fillLevel);
                break;
            }
            boolean lastLayer = group.getNextGroup() == null;
            boolean lastLayerFailed = group.isLastLayerFailed();

            // 最后一层自身加载失败时按无填充处理
            if (lastLayer && lastLayerFailed) {
                fillLevel = -1;
                LogUtils.logv(TAG, "getFillStgLevel 搜索到最后一层自身加载失败，由缓存池捞到广告，这里算按无填充来埋点");
                break;
            }
            if (group.isLoadDone()) {
                fillLevel = group.getLevel();
                LogUtils.logv(TAG, "getFillStgLevel isLoadDone level : " + fillLevel);
                break;
            }
            group = group.getNextGroup();
            if (group == null) {
                break;
            }
        }
        return fillLevel;
    }

    /**
     * Sends the M_show that reportShow held back. Unlike the immediate path, it leaves mGetDone
     * and sessionUsed as they are.
     */
    void reportMShowDelayed(AdStratifyGroup adStratifyGroup) {
        LogUtils.logd(TAG, "超时失败延迟上报的情况，开始上报MShow");
        reportMShow(adStratifyGroup);
    }

    /**
     * Same as applyPositionConfig except for source type 1. Both take the source id from the auto
     * strategy id and set stage 1 or 2 depending on whether adConfig has items.
     */
    void applyAutoConfig(PositionConfigBean positionConfigBean) {
        trackBean.setSourceType(1);
        trackBean.setSourceId(positionConfigBean.getAutoStrategyId());
        trackBean.setAutoStrategyType(positionConfigBean.getAutoStrategyType());
        List<PositionConfigBean.PositionConfigItem> adConfigs = positionConfigBean.getAdConfig();
        boolean hasAdConfig = adConfigs != null && adConfigs.size() > 0;
        if (hasAdConfig) {
            markHasConfig();
        } else {
            markNoConfig();
        }
    }

    /**
     * The value is stored as the bean's requestTime, which reset sets back to 0.
     */
    void setFirstPreTakeTime(long requestTime) {
        trackBean.setRequestTime(requestTime);
    }

    void markNoConfig() {
        trackBean.setStage(2);
    }

    String getSessionId() {
        return trackBean.getSessionId();
    }

    void applyPositionConfig(PositionConfigBean positionConfigBean) {
        trackBean.setSourceType(0);
        trackBean.setSourceId(positionConfigBean.getAutoStrategyId());
        trackBean.setAutoStrategyType(positionConfigBean.getAutoStrategyType());
        List<PositionConfigBean.PositionConfigItem> adConfigs = positionConfigBean.getAdConfig();
        boolean hasAdConfig = adConfigs != null && adConfigs.size() > 0;
        if (hasAdConfig) {
            markHasConfig();
        } else {
            markNoConfig();
        }
    }

    void markHasConfig() {
        trackBean.setStage(1);
    }

    /**
     * Without a traced show, the current uptime is returned but not stored, so two calls before a
     * show can return different values.
     */
    long getFirstShowTime(String sessionId) {
        long firstShowTime;
        if (this.firstShowTime != null) {
            firstShowTime = this.firstShowTime;
        } else {
            firstShowTime = SystemClock.uptimeMillis();
        }
        LogUtils.logd(TAG, "返回广告位[" + this.posId + "], SessionId["
                + sessionId + "]获取首次调用展示的时间：" + firstShowTime);
        return firstShowTime;
    }
}
