/*
 * Coordinates three attribution flows as one shared singleton: a prejudge request, a first
 * attribution request and a daily device activation (the "second" attribution). Callers queue
 * PrejudgeCallbacks through requestAttribution, or one ActivateCallback through
 * requestAttributionWithCallback. Network results arrive in the listener classes and may pass
 * through a custom attribution controller. They then land in applyPrejudgeResult, applyFirstResult
 * or onActivateSuccess, which save state through saveSourceState and answer the waiting callbacks.
 * First attribution and activation wait for privacy consent (onPrivacyResult) and a first trigger
 * of type 3 or 4 (scheduleActivate); in-flight flags and a per-flow retry counter limit duplicate
 * and repeated requests.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.ad.loader.config.AdLoaderConfig;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.AuditModeManager;
import com.xm.ark.adcore.core.ConfigRefresher;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.common.ResultParser;
import com.xm.ark.deviceActivate.controller.DeviceActivateNetController;
import com.xm.ark.deviceActivate.controller.DevicePrejudgeNetController;
import com.xm.ark.deviceActivate.operation.DeviceOperation;
import com.xm.ark.privacyAgreement.state.PrivacyChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AttributionManager
 *
 * <p>归因逻辑的入口类：预判归因、首次归因与设备激活归因。
 */
public class AttributionManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed manager.
     */
    private static volatile AttributionManager instance;

    // ===== 预判归因相关字段 =====
    private List<PrejudgeCallback> callbacks;
    /**
     * Cached channel from the last result or from storage; while it is non-empty,
     * requestAttribution answers from memory unless forceRequest is set.
     */
    private String activityChannel;
    /**
     * Defaults to true when nothing is stored (see loadSavedState), so shouldSkipAttribution
     * reports a natural user until a result or a logicNature verdict says otherwise.
     */
    private boolean natureChannel;
    /**
     * Set only by onPrivacyResult(true); first attribution and tryActivate both require it.
     */
    private boolean agreed;
    public int attributionType;
    /**
     * Also read by saveSourceState before being overwritten, to detect the change from
     * not-successful to successful.
     */
    public boolean attributionSuccess;

    /**
     * Backing store named "scenesdkother" for the key_source_* values and the
     * key_has_request_attribution flag.
     */
    private PreferenceStore attributionStorage;

    /**
     * Verdict from a custom attribution controller; when non-null it overrides natureChannel in
     * shouldSkipAttribution, and null means no verdict was given or stored.
     */
    public Boolean logicNature;
    /**
     * Keeps loadSavedState from reading storage again, so values set in memory after the first
     * load are not overwritten by older stored ones.
     */
    private boolean sourceLoaded = false;

    // ===== 设备激活相关字段 =====
    private boolean phonePermissionGranted;
    /**
     * In-flight guard for tryActivate; cleared by onActivateSuccess or by the error listener
     * before its retry.
     */
    private boolean activateRequesting;
    /**
     * Together with activateTime, stops a second activation request on the same calendar day.
     */
    private boolean activatedToday;
    // activateTime 只在 activatedToday=true 时有效
    private long activateTime;
    /**
     * Only one pending activation callback is held; a later requestAttributionWithCallback
     * replaces it, and it is nulled once answered.
     */
    private ActivateCallback activateCallback;
    /**
     * Nothing shown resets this, so only the first activation failure retries; every later failure
     * goes straight to the pending callback with code 500.
     */
    private int activateRetryCount = 0;

    // ===== 用户归因相关字段 =====
    private boolean privacyRejected;
    /**
     * Last parsed activation result; returned as-is for same-day calls in
     * requestAttributionWithCallback and used by reportBehavior to filter event types.
     */
    private AttributionResult secondAttribution;
    /**
     * In-flight guard for requestFirstAttribution, cleared in applyFirstResult or the error
     * listener.
     */
    private boolean firstRequesting;
    /**
     * In-flight guard for requestPrejudge, cleared in applyPrejudgeResult or the error listener.
     */
    private boolean prejudgeRequesting;
    /**
     * Marks a queued request that is waiting for the first trigger or for consent;
     * dispatchCallbacks clears it whenever results are delivered.
     */
    private boolean pendingFirstAttribution;
    /**
     * Set once by trigger 3 or 4 in onTriggerType and never cleared.
     */
    private boolean firstTriggerSeen;
    /**
     * Like activateRetryCount, never reset in this class, so the prejudge flow retries once over
     * the manager's lifetime.
     */
    private int prejudgeRetryCount = 0;

    /**
     * Same one-time retry rule for the first attribution flow.
     */
    private int firstRetryCount = 0;

    /** 是否已有待执行的延迟激活 */
    private boolean delayPending;

    /**
     * Set when a new success arrives after the SDK is initialized, so the loader cache clear is
     * deferred; the next successful saveSourceState passes the check again and retries it.
     */
    private boolean initPending = false;

    /**
     * Spread value 0 to 9 derived from the Android ID; 0 also means "not computed yet", so a
     * device whose hash gives 0 simply recomputes the same 0.
     */
    private int delayMinute;

    /**
     * Bound to the main looper; only used to post the delayed midnight activation.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ============================================================
    //  Singleton
    // ============================================================
    public static AttributionManager getInstance() {
        // A local copy means the volatile field is read once on the common already-created path.
        AttributionManager result = instance;
        if (result == null) {
            synchronized (AttributionManager.class) {
                result = instance;
                if (result == null) {
                    // Assigned inside the lock after the second null check, so concurrent first
                    // callers create only one instance.
                    instance = result = new AttributionManager();
                }
            }
        }
        return result;
    }

    /**
     * Reads the phone permission once here; later grants only arrive through trigger types 1 and 2
     * in onTriggerType.
     */
    private AttributionManager() {
        // 初始化电话权限状态
        phonePermissionGranted = ContextCompat.checkSelfPermission(
                AdConfigSwitch.getApplication(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        // Must exist before loadSavedState below, which reads from it.
        attributionStorage = new PreferenceStore(AdConfigSwitch.getApplication(), "scenesdkother");
        // Copy-on-write, so dispatchCallbacks can iterate while other threads add callbacks
        // without a ConcurrentModificationException.
        callbacks = new CopyOnWriteArrayList<>();
        // 前置加载归因状态
        loadSavedState();
    }

    // ============================================================
    //  工具方法
    // ============================================================

    /** 是否跳过归因。 */
    public boolean shouldSkipAttribution() {
        // The controller's verdict wins; for example logicNature=false with natureChannel=true
        // still returns false, so attribution is not skipped.
        if (logicNature != null) {
            return logicNature;
        }
        return natureChannel;
    }

    /** 归因结果有更新时，通知广告加载层刷新渠道配置。 */
    private void notifyChannelUpdate() {
        // Natural-channel users keep the default channel configuration, so no refresh is
        // requested.
        if (shouldSkipAttribution()) {
            return;
        }
        // Without scene params there is nothing to refresh against, so the call is silently
        // skipped.
        if (AdConfigSwitch.getSceneAdParams() != null) {
            ConfigRefresher.getInstance(AdConfigSwitch.getSceneAdParams()).refresh();
        }
    }

    private void reportActivation() {
        if (shouldSkipAttribution()) {
            return;
        }
        if (!AdConfigSwitch.isMainProcess(AdConfigSwitch.getApplication())) {
        }
    }

    /**
     * Compares local calendar dates as yyyy-MM-dd strings: 23:59 and 00:01 of the next day differ
     * even though only two minutes apart. A new formatter per call means no SimpleDateFormat
     * instance is shared between threads.
     */
    private boolean isSameDay(long time1, long time2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(time1).equals(format.format(time2));
    }

    // ============================================================
    //  预判归因 — 网络请求层
    // ============================================================
    private void requestPrejudge() {
        // A second call while one is in flight is dropped; its callback is already queued and is
        // answered when the first request finishes.
        if (prejudgeRequesting) {
            return;
        }
        prejudgeRequesting = true;
        // Success goes to PrejudgeSuccessCallback and failure to AttributionErrorRetryCallback,
        // which may clear the guard and call back in here once.
        new DevicePrejudgeNetController(
                AdConfigSwitch.getApplication().getApplicationContext()).requestPrejudge(
                new PrejudgeSuccessCallback(this),
                new AttributionErrorRetryCallback(this));
    }

    // ============================================================
    //  用户归因 — 网络请求层
    // ============================================================
    private void requestFirstAttribution() {
        // Same drop-while-in-flight rule as requestPrejudge.
        if (firstRequesting) {
            return;
        }
        firstRequesting = true;
        // The first attribution uses the activation endpoint but different listeners from
        // tryActivate, so its result goes to applyFirstResult rather than onActivateSuccess.
        new DeviceActivateNetController(AdConfigSwitch.getApplication().getApplicationContext())
                .requestActivate(new FirstAttributionCallback(this), new AttributionErrorCallback(this));
    }

    // ============================================================
    //  预判归因 — 存储操作
    // ============================================================
    private void saveSourceState(String channel, boolean nature, int type,
                                 boolean success, boolean persist, Boolean logicNature) {
        // Memory is always updated; storage is written only when persist is true.
        this.activityChannel = channel;
        this.natureChannel = nature;
        this.attributionType = type;
        // Acts only on a change to success, or on a retry after a deferred clear. If the SDK is
        // already initialized, the loader cache clear is postponed via initPending; otherwise the
        // cache is cleared now and the flag reset. A repeated success with nothing pending does
        // nothing here.
        if (success && (!this.attributionSuccess || initPending)) {
            if (AdConfigSwitch.isInitialized()) {
                initPending = true;
            } else {
                AdLoaderConfig.getInstance().clearCache();
                initPending = false;
            }
        }
        this.attributionSuccess = success;
        this.logicNature = logicNature;
        // Pushes a non-empty channel into the live ad parameters right away, so loaders use it
        // without waiting for storage.
        if (!TextUtils.isEmpty(channel) && AdConfigSwitch.getSceneAdParams() != null) {
            AdConfigSwitch.getSceneAdParams().setActivityChannel(channel);
        }
        // Callers pass persist=false for natural-channel results, so those stay in memory only and
        // the stored values from an earlier non-natural result remain.
        if (persist) {
            // An empty channel is not written, so a previously stored channel survives.
            if (!TextUtils.isEmpty(channel)) {
                attributionStorage.putString("key_source_activity_channel", channel);
            }
            attributionStorage.putBoolean("key_source_is_nature_channel", nature);
            attributionStorage.putInt("key_source_attributionType", type);
            attributionStorage.putBoolean("key_source_isAttributionSuccess", success);
            // A null verdict leaves any earlier stored verdict in place, and loadSavedState will
            // restore it next time.
            if (logicNature != null) {
                attributionStorage.putBoolean("key_source_isLogicNature", logicNature);
            }
        }
    }

    // ============================================================
    //  预判归因 — 标记已请求
    // ============================================================
    private void markAttributionRequested() {
        // Read back by hasRequestedAttribution; nothing in this class clears it.
        attributionStorage.putBoolean("key_has_request_attribution", true);
    }

    // ============================================================
    //  归因请求统计 — 错误上报
    // ============================================================
    private void reportRequestError(String source, String errMsg) {
        // Errors and successes share one event name, "attribution_request_process", and are told
        // apart by the message and interface fields.
        JSONObject properties = new JSONObject();
        try {
            properties.put("attribution_request_interface", source);
            // A null error message is replaced with a fixed placeholder text so the field is never
            // missing.
            properties.put("attribution_request_msg", errMsg != null ? errMsg : "未知错误");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logi("xmscenesdk_USER", "attribution_request_process " + properties.toString());
        StatisticsReporter.getInstance(AdConfigSwitch.getApplication())
                .track("attribution_request_process", properties);
    }

    // ============================================================
    //  归因结果统计
    // ============================================================
    final void reportAttributionResult(String source, String channel,
                                       boolean nature, int type, boolean success) {
        // Logs and tracks the raw parsed values before any OAID or custom-controller adjustment
        // changes natureChannel or logicNature.
        JSONObject properties = new JSONObject();
        try {
            properties.put("attribution_request_interface", source);
            properties.put("attribution_request_msg", "接口正常");
            properties.put("attribution_request_activityChannel", channel);
            properties.put("attribution_request_isNatureChannel", nature);
            properties.put("attribution_request_attributionType", type);
            properties.put("attribution_request_isAttributionSuccess", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logi("xmscenesdk_USER", "attribution_request_process " + properties.toString());
        StatisticsReporter.getInstance(AdConfigSwitch.getApplication())
                .track("attribution_request_process", properties);
    }

    // ============================================================
    //  回调管理
    // ============================================================
    private void addCallback(PrejudgeCallback cb) {
        // Null callbacks are ignored so dispatchCallbacks never has to check for them.
        if (cb == null) return;
        if (callbacks == null) callbacks = new ArrayList<>();
        callbacks.add(cb);
    }

    /** 预判结果交给自定义归因控制器处理，没有控制器时直接应用。 */
    private void dispatchPrejudgeResult(PrejudgeResult result) {
        // With a controller, the result is applied asynchronously: CustomAttributionHandler stores
        // the verdict and runs applyPrejudgeResult on a worker. Without one, it is applied
        // immediately with a null verdict.
        if (AdConfigSwitch.getSceneAdParams().getCustomAttributionController() != null) {
            AdConfigSwitch.getSceneAdParams().getCustomAttributionController()
                    .handleAttribution(result, new CustomAttributionHandler(this, result));
        } else {
            applyPrejudgeResult(result, null);
        }
    }

    // ============================================================
    //  激活回调处理
    // ============================================================
    private void onActivateSuccess(AttributionResult result, Boolean logicNature) {
        // The day mark is set first, so a tryActivate arriving during the rest of this method is
        // blocked both by activateRequesting and by the same-day check.
        getInstance().markActivatedToday();
        DeviceOperation.getInstance().recordAttribution(result);
        // Activation results are always persisted, unlike the prejudge and first results, which
        // skip storage for natural channels.
        saveSourceState(result.channel, result.natureChannel,
                result.attributionType, result.attributionSuccess, true, logicNature);
        // Sets the key_has_request_attribution flag that hasRequestedAttribution reports.
        markAttributionRequested();

        IUserService userService = ModuleServices.getService(IUserService.class);
        if (userService != null && result.userAttributionTime != null) {
            userService.saveUserSecondAttributionTime(result.userAttributionTime.timestamp);
        }

        // The pending callback is answered once and dropped, so a later activation cannot call it
        // again.
        if (activateCallback != null) {
            activateCallback.attributionCallback(result);
            activateCallback = null;
        }
        // Cleared only after state and callback are handled, so no overlapping request starts
        // mid-update.
        activateRequesting = false;
        // The attribution cache is cleared for non-natural users; the controller's verdict decides
        // when present, otherwise natureChannel does. For example, verdict false clears it even
        // when natureChannel is true.
        if (logicNature != null) {
            if (!logicNature) {
                AdConfigSwitch.clearAttributionCache();
            }
        } else if (!result.natureChannel) {
            AdConfigSwitch.clearAttributionCache();
        }
        // Passes the activation type to audit mode before the channel refresh below.
        AuditModeManager.getInstance().setAttributionType(result.activateType);
        reportActivation();
        notifyChannelUpdate();
    }

    // ============================================================
    //  预判结果应用
    // ============================================================
    final void applyPrejudgeResult(PrejudgeResult result, Boolean logicNature) {
        // Natural-channel results are kept in memory only; see saveSourceState.
        boolean persist = !result.natureChannel;
        saveSourceState(result.channel, result.natureChannel, result.attributionType,
                result.attributionSuccess, persist, logicNature);
        // Records the activate time carried by the result before the waiting callbacks run.
        ActivateTimeRecorder.record(result.activateTime);
        // Answers and empties every queued PrejudgeCallback.
        dispatchCallbacks(result);
        // Cleared last, so a new prejudge can start only after the callbacks have been answered.
        prejudgeRequesting = false;
    }

    // ============================================================
    //  首次归因结果应用
    // ============================================================
    final void applyFirstResult(AttributionResult result, Boolean logicNature) {
        // Unlike onActivateSuccess, this does not mark the day as activated, so the daily
        // activation can still run after a first attribution.
        DeviceOperation.getInstance().recordAttribution(result);
        markAttributionRequested();
        boolean persist = !result.natureChannel;
        saveSourceState(result.channel, result.natureChannel, result.attributionType,
                result.attributionSuccess, persist, logicNature);
        IUserService userService = ModuleServices.getService(IUserService.class);
        if (userService != null && result.userAttributionTime != null) {
            userService.saveUserSecondAttributionTime(result.userAttributionTime.timestamp);
        }
        // 首次归因结果通知所有等待中的预判回调
        dispatchCallbacks(result);
        // Cleared after dispatch, so callbacks that call requestAttribution again while being
        // answered are dropped by the guard.
        firstRequesting = false;
    }

    /** 通知所有等待中的预判回调，然后清空回调列表。 */
    private void dispatchCallbacks(PrejudgeResult result) {
        // Any delivered result, including errors -2 and 500, ends the pending state, so a later
        // first trigger will not resend the request.
        pendingFirstAttribution = false;
        // The switch leaves its waiting state only for a valid 200 result; error codes 500 and -2
        // leave it unchanged.
        if (AttributionSwitch.getInstance().isWaitingResult() && result.code == 200
                && !result.isInvalid()) {
            AttributionSwitch.getInstance().updateState(false, true);
        }
        // A local reference keeps the loop on one list even if another thread replaces the field.
        List<PrejudgeCallback> list = this.callbacks;
        if (list != null) {
            for (PrejudgeCallback cb : list) {
                cb.onResult(result);
            }
            // Emptied after the loop, so each callback gets at most one result; a callback added
            // during the loop may be cleared unanswered.
            this.callbacks.clear();
        }
    }

    // ============================================================
    //  预判结果处理
    // ============================================================
    private static class PrejudgeSuccessCallback
            implements Response.Listener<JSONObject> {
        /**
         * Held strongly, which is fine because the manager is a process-wide singleton.
         */
        private final AttributionManager manager;
        PrejudgeSuccessCallback(AttributionManager manager) { this.manager = manager; }

        @Override
        public void onResponse(JSONObject response) {
            LogUtils.logd("xmscenesdk_USER", "纯预判归因接口(oaid+ip+ua)成功 " + response);
            // code is forced to 200 because the request itself succeeded; the parser does not set
            // it.
            PrejudgeResult result = ResultParser.parsePrejudgeResult(response);
            result.code = 200;
            manager.reportAttributionResult("纯预判", result.channel,
                    result.natureChannel, result.attributionType, result.attributionSuccess);
            // With consent the result is dispatched at once. Otherwise an OAID is fetched first,
            // and any non-empty OAID marks the result as natural before dispatch.
            if (PrivacyChecker.isPrivacyAgreed()) {
                manager.dispatchPrejudgeResult(result);
            } else {
                OaidProvider.getInstance().requestOaid(
                        AdConfigSwitch.getApplication().getApplicationContext(),
                        oaid -> {
                            if (!TextUtils.isEmpty(oaid)) {
                                result.natureChannel = true;
                            }
                            manager.dispatchPrejudgeResult(result);
                        });
            }
        }
    }

    // ============================================================
    //  预判错误回调
    // ============================================================
    private static class AttributionErrorRetryCallback
            implements Response.ErrorListener {
        private final AttributionManager manager;
        AttributionErrorRetryCallback(AttributionManager manager) { this.manager = manager; }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.loge("xmscenesdk_USER", "纯预判归因接口(oaid+ip+ua)报错 " + error.getMessage());
            manager.reportRequestError("纯预判", error.getMessage());
            // Retries once per manager lifetime. The guard must be cleared first, or
            // requestPrejudge would return immediately.
            if (manager.prejudgeRetryCount == 0) {
                manager.prejudgeRetryCount++;
                LogUtils.loge("xmscenesdk_USER", "纯预判接口(oaid+ip+ua)报错重试一次");
                manager.prejudgeRequesting = false;
                manager.requestPrejudge();
            } else {
                // On a second failure every waiting callback gets code 500 and the guard is
                // released so a later call can try again.
                PrejudgeResult result = new PrejudgeResult();
                result.code = 500;
                manager.dispatchCallbacks(result);
                manager.prejudgeRequesting = false;
            }
        }
    }

    // ============================================================
    //  首次归因错误回调
    // ============================================================
    private static class AttributionErrorCallback
            implements Response.ErrorListener {
        private final AttributionManager manager;
        AttributionErrorCallback(AttributionManager manager) { this.manager = manager; }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.loge("xmscenesdk_USER", "首次归因接口报错 " + error.getMessage());
            manager.reportRequestError("首次归因", error.getMessage());
            // Same one-retry pattern for the first attribution flow; the guard is cleared before
            // the retry for the same reason.
            if (manager.firstRetryCount == 0) {
                manager.firstRetryCount++;
                LogUtils.loge("xmscenesdk_USER", "预判归因接口报错重试一次");
                manager.firstRequesting = false;
                manager.requestFirstAttribution();
            } else {
                // The error is delivered through dispatchCallbacks, so it also clears
                // pendingFirstAttribution and empties the queue.
                PrejudgeResult result = new PrejudgeResult();
                result.code = 500;
                manager.dispatchCallbacks(result);
                manager.firstRequesting = false;
            }
        }
    }

    /**
     * 预判归因入口：已有渠道且非强制请求时直接返回缓存结果，
     * 否则按归因开关与隐私状态发起请求或挂起等待。
     */
    public void requestAttribution(PrejudgeCallback callback, boolean forceRequest) {
        // With inner attribution disabled the callback is never called, so callers should not wait
        // on it in that setup.
        if (AdConfigSwitch.getSceneAdParams() != null
                && !AdConfigSwitch.getSceneAdParams().isEnableInnerAttribution()) {
            LogUtils.loge("xmscenesdk_USER", "sdk被设置不开启归因，不走预判流程");
            return;
        }
        // Requests only when forced or when no channel is cached; otherwise the else branch
        // answers from memory.
        if (forceRequest || TextUtils.isEmpty(activityChannel)) {
            // Offline calls are answered at once with -1 and are not queued.
            if (!Machine.isNetworkOK(AdConfigSwitch.getApplication().getApplicationContext())) {
                PrejudgeResult error = new PrejudgeResult();
                error.code = -1;
                callback.onResult(error);
                return;
            }
            // Switch enabled: use prejudge. The callback is queued, and the request is sent now if
            // a first trigger was seen or privacy is still pending; otherwise it waits for trigger
            // 3 or 4.
            if (AttributionSwitch.getInstance().isEnabled()) {
                addCallback(callback);
                if (firstTriggerSeen || PrivacyChecker.isPrivacyPending()) {
                    requestPrejudge();
                } else {
                    pendingFirstAttribution = true;
                }
            } else {
                // A recorded rejection answers -2 immediately instead of queueing.
                if (privacyRejected) {
                    PrejudgeResult error = new PrejudgeResult();
                    error.code = -2;
                    callback.onResult(error);
                } else {
                    addCallback(callback);
                    // First attribution needs both consent and a first trigger; a missing one
                    // leaves the request pending for onPrivacyResult or onTriggerType to send.
                    if (agreed && firstTriggerSeen) {
                        requestFirstAttribution();
                    } else {
                        pendingFirstAttribution = true;
                        if (!agreed) {
                            IUserService userService =
                                    ModuleServices.getService(IUserService.class);
                            // Both listeners are empty, so the outcome of this login call does not
                            // affect the queued attribution.
                            userService.loginByAdHead(new Response.Listener<WxUserLoginResult>() {
                                @Override
                                public void onResponse(WxUserLoginResult response) {
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                        }
                    }
                }
            }
        } else {
            // 缓存命中
            PrejudgeResult result = new PrejudgeResult();
            // The cached reply carries channel, natural flag, type and success, but not
            // logicNature or the activate time.
            result.code = 200;
            result.channel = activityChannel;
            result.natureChannel = natureChannel;
            result.attributionType = attributionType;
            result.attributionSuccess = attributionSuccess;
            callback.onResult(result);
        }
    }

    /**
     * 按业务类型请求预判。
     *
     * @param type 业务类型编码
     */
    public void requestPrejudgeByType(int type) {
        Application app = AdConfigSwitch.getApplication();
        // Without an application context the call is dropped silently.
        if (app == null) return;
        new DevicePrejudgeNetController(app).requestPrejudgeByType(type);
    }

    /**
     * 上报用户行为事件数据。
     */
    public void reportBehavior(int type, String eventData) {
        // Without an application context no behavior is reported.
        Application app = AdConfigSwitch.getApplication();
        if (app == null) return;
        // 再次归因结果限定了回传类型且不包含该类型时不发起回传
        if (secondAttribution != null && secondAttribution.behaviorTypes != null
                && !secondAttribution.behaviorTypes.isEmpty()
                && !secondAttribution.behaviorTypes.contains(String.valueOf(type))) {
            // Example: with behaviorTypes ["1","3"], type 2 is skipped and type 3 is sent. When no
            // activation result exists or the list is null or empty, every type is sent.
            LogUtils.loge("xmscenesdk_BEHAVIOR", "业务类型code " + type + " 不匹配，不触发回传");
            return;
        }
        new DevicePrejudgeNetController(app).reportBehavior(type, eventData);
    }

    /**
     * 设备激活归因触发入口。
     * 需要已同意隐私、已获电话权限且首次触发已发生才会发起请求。
     */
    public void tryActivate() {
        LogUtils.loge("xmscenesdk", "触发 deviceActivate 调用");
        if (AdConfigSwitch.getSceneAdParams() != null
                && !AdConfigSwitch.getSceneAdParams().isEnableInnerAttribution()) {
            LogUtils.loge("xmscenesdk_USER", "sdk被设置不开启归因，不走激活流程");
            return;
        }
        // An activation already in flight absorbs this call; its result or error answers any
        // pending callback.
        if (activateRequesting) {
            return;
        }
        // 同一天已激活过则不再请求
        if (activatedToday
                && isSameDay(System.currentTimeMillis(), activateTime)) {
            // Same-day repeat: returns without a request and without answering activateCallback.
            return;
        }
        // The mark is from an earlier day, so it is dropped and the request may proceed.
        if (activatedToday) {
            activatedToday = false;
        }
        // Unmet preconditions return silently; a stored activateCallback stays pending until a
        // later trigger or consent calls tryActivate again, or a rejection answers it.
        if (!agreed || !phonePermissionGranted || !firstTriggerSeen) {
            return;
        }
        // Set before the asynchronous call, so re-entrant calls return at the guard above.
        activateRequesting = true;
        new DeviceActivateNetController(AdConfigSwitch.getApplication().getApplicationContext())
                .requestActivate(
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.logd("xmscenesdk_USER", "再次归因接口成功 " + response);
                                AttributionResult result =
                                        ResultParser.parseAttributionResult(response);
                                // Stored before the OAID lookup, so getSecondAttribution already
                                // returns it while the natural flag may still change.
                                secondAttribution = result;
                                result.activateCode = 200;
                                reportAttributionResult(
                                        "再次归因", result.channel, result.natureChannel,
                                        result.attributionType, result.attributionSuccess);
                                // A non-empty OAID marks the activation result as natural, as in
                                // the other two flows.
                                OaidProvider.getInstance().requestOaid(
                                        AdConfigSwitch.getApplication().getApplicationContext(),
                                        oaid -> {
                                            if (!TextUtils.isEmpty(oaid)) {
                                                secondAttribution.natureChannel = true;
                                            }
                                            if (AdConfigSwitch.getSceneAdParams()
                                                    .getCustomAttributionController() != null) {
                                                AdConfigSwitch.getSceneAdParams()
                                                        .getCustomAttributionController()
                                                        .handleAttribution(secondAttribution,
                                                                new CustomAttributionController.Callback() {
                                                                    @Override
                                                                    public void onResult(boolean logicNature) {
                                                                        secondAttribution.logicNature = logicNature;
                                                                        // The verdict is stored on the result and the rest
                                                                        // of the work runs on a worker thread, like the
                                                                        // other controller paths.
                                                                        ThreadHelper.runInWorker(
                                                                                new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        onActivateSuccess(secondAttribution, logicNature);
                                                                                    }
                                                                                });
                                                                    }
                                                                });
                                            } else {
                                                // Without a controller the result is applied on the
                                                // OAID callback's thread with no verdict.
                                                onActivateSuccess(secondAttribution, null);
                                            }
                                        });
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.loge("xmscenesdk_USER",
                                        "再次归因接口失败 " + error.getMessage());
                                reportRequestError("再次归因",
                                        error.getMessage());
                                // Cleared first, so the retry below passes the in-flight guard.
                                activateRequesting = false;
                                // The retry goes through tryActivate again, so it still honours
                                // the same-day and precondition checks, and the pending callback
                                // stays stored for it.
                                if (activateRetryCount == 0) {
                                    activateRetryCount++;
                                    LogUtils.loge("xmscenesdk_USER", "设备激活归因失败重试一次");
                                    tryActivate();
                                } else if (activateCallback != null) {
                                    // The final failure answers the pending callback with code
                                    // 500; with no callback the failure is only logged and
                                    // reported.
                                    AttributionResult err = new AttributionResult();
                                    err.activateCode = 500;
                                    activateCallback.attributionCallback(err);
                                    activateCallback = null;
                                }
                            }
                        });
    }

    // 1、2：电话权限状态触发；3、4：首次触发
    private void onTriggerType(final int trigger) {
        // Each trigger acts only on its first arrival; repeats fall through without a request.
        switch (trigger) {
            case 1:
            case 2:
                // Treats trigger 1 or 2 as proof the phone permission is now granted, then tries
                // activation.
                if (!phonePermissionGranted) {
                    phonePermissionGranted = true;
                    tryActivate();
                }
                break;
            case 3:
            case 4:
                if (!firstTriggerSeen) {
                    firstTriggerSeen = true;
                    // The first trigger releases a queued request: prejudge when the switch is
                    // enabled, otherwise first attribution, but only once consent exists.
                    if (pendingFirstAttribution) {
                        if (AttributionSwitch.getInstance().isEnabled()) {
                            requestPrejudge();
                        } else if (agreed) {
                            requestFirstAttribution();
                        }
                    }
                    // Runs after the queued request is sent, so activation on its own
                    // preconditions also starts on this trigger.
                    tryActivate();
                }
                break;
        }
    }

    // ============================================================
    //  触发激活类型（切换到工作线程处理）
    // ============================================================
    public void scheduleActivate(int triggerType) {
        // The trigger is handled on a worker thread, so the handling state is changed there and
        // not on the caller's thread.
        ThreadHelper.runInWorker(() -> onTriggerType(triggerType));
    }

    // ============================================================
    //  带回调的激活归因接口
    // ============================================================
    public void requestAttributionWithCallback(int triggerType, ActivateCallback callback) {
        // Same-day calls get the stored activation result without a new request.
        if (activatedToday && isSameDay(System.currentTimeMillis(), activateTime)) {
            callback.attributionCallback(secondAttribution);
        } else {
            // Offline calls get -1 immediately and nothing is queued.
            if (!Machine.isNetworkOK(AdConfigSwitch.getApplication().getApplicationContext())) {
                AttributionResult error = new AttributionResult();
                error.activateCode = -1;
                callback.attributionCallback(error);
                return;
            }
            if (privacyRejected) {
                AttributionResult error = new AttributionResult();
                error.activateCode = -2;
                callback.attributionCallback(error);
            } else {
                // The callback is stored before the trigger runs. It is later answered by
                // onActivateSuccess, the error listener's final failure, or a privacy rejection.
                activateCallback = callback;
                scheduleActivate(triggerType);
            }
        }
    }

    // ============================================================
    //  定时激活 / 延迟激活
    // ============================================================
    public void scheduleDelayedActivate() {
        // 同一天已激活过则不再请求
        if (activatedToday) {
            // Already activated today, so nothing is scheduled.
            if (isSameDay(System.currentTimeMillis(), activateTime)) {
                return;
            }
        }
        // 0 点 0~10 分之间按设备分散延迟激活
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0) {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            if (minute <= 10) {
                // Only one delayed run can be pending; onDelayFired clears the flag.
                if (delayPending) {
                    LogUtils.loge("xmscenesdk", "已经有延迟激活事件");
                    return;
                }
                if (delayMinute == 0) {
                    // abs(hash % 10) yields 0 to 9, so each device settles on a fixed minute
                    // inside the window.
                    delayMinute =
                            Math.abs(Machine.getAndroidId(AdConfigSwitch.getApplication())
                                    .hashCode() % 10);
                }
                int second = Calendar.getInstance().get(Calendar.SECOND);
                // Example: delayMinute 7 at minute 3 gives (7-3)*60*1000 = 240000 ms; delayMinute
                // 2 at minute 5 gives 0. Seconds are only logged, so the run fires up to 59 s past
                // the chosen minute.
                long delayTime = delayMinute < minute
                        ? 0 : ((((long) delayMinute) - minute) * 60 * 1000);
                if (delayTime < 0) {
                    delayTime = 0;
                }
                LogUtils.loge("xmscenesdk", "minute：" + minute + "，second：" + second);
                LogUtils.loge("xmscenesdk", "开始延迟激活，延迟时间：" + delayTime);
                mainHandler.postDelayed(() -> onDelayFired(), delayTime);
                // Set after posting, so later calls in the window see the pending run and return.
                delayPending = true;
            } else {
                // Past 00:10 the spreading window is over, so activation runs immediately.
                tryActivate();
            }
        } else {
            tryActivate();
        }
    }

    // ============================================================
    //  查询方法
    // ============================================================
    public boolean hasRequestedAttribution() {
        // Reads storage rather than memory, so the answer holds across restarts once any first
        // attribution or activation has saved results.
        return attributionStorage.getBoolean("key_has_request_attribution", false);
    }

    /** 获取归因渠道标识 */
    public String getActivityChannel() {
        return activityChannel;
    }

    /** 获取用户归因结果 */
    public AttributionResult getSecondAttribution() {
        return secondAttribution;
    }

    /**
     * 记录今日激活标记 + 时间戳。
     */
    public void markActivatedToday() {
        // activateTime is set together with the flag, as its own comment requires.
        activatedToday = true;
        activateTime = System.currentTimeMillis();
    }

    /**
     * 隐私确认回调。
     * 同意时继续挂起的归因请求，拒绝时以 -2 结束所有等待中的回调。
     *
     * @param allow 是否同意
     */
    public void onPrivacyResult(boolean allow) {
        // Consent is recorded first so the requests below pass their consent checks.
        if (allow) {
            agreed = true;
            // A queued request is sent here only if the first trigger already happened; otherwise
            // onTriggerType sends it. This path always uses first attribution, not prejudge.
            if (pendingFirstAttribution && firstTriggerSeen) {
                requestFirstAttribution();
            }
            tryActivate();
        } else {
            // The rejection stays in memory, so later requestAttribution and
            // requestAttributionWithCallback calls get -2 at once.
            privacyRejected = true;
            PrejudgeResult result = new PrejudgeResult();
            result.code = -2;
            // Every queued prejudge callback and the pending activation callback are answered with
            // -2.
            dispatchCallbacks(result);
            AttributionResult attrResult = new AttributionResult();
            attrResult.activateCode = -2;
            if (activateCallback != null) {
                activateCallback.attributionCallback(attrResult);
                activateCallback = null;
            }
        }
    }

    // ============================================================
    //  加载保存状态
    // ============================================================

    /**
     * 从本地存储加载已保存的归因状态（只加载一次），并把渠道同步到广告配置。
     */
    public void loadSavedState() {
        // Storage is read only on the first call; later calls only re-sync the channel below.
        if (!sourceLoaded) {
            activityChannel = attributionStorage.getString("key_source_activity_channel");
            // Natural by default when nothing is stored.
            natureChannel = attributionStorage.getBoolean("key_source_is_nature_channel", true);
            attributionType = attributionStorage.getInt("key_source_attributionType");
            attributionSuccess = attributionStorage.getBoolean("key_source_isAttributionSuccess");
            // Checked before reading so logicNature stays null, meaning "no verdict", when no
            // verdict was ever stored.
            if (attributionStorage.contains("key_source_isLogicNature")) {
                logicNature = attributionStorage.getBoolean("key_source_isLogicNature");
            }
            sourceLoaded = true;
        }
        // Runs on every call, so the ad parameters get the cached channel even after an earlier
        // call found no scene params.
        if (!TextUtils.isEmpty(activityChannel) && AdConfigSwitch.getSceneAdParams() != null) {
            AdConfigSwitch.getSceneAdParams().setActivityChannel(activityChannel);
        }
    }

    private void onDelayFired() {
        // Cleared before tryActivate, so a later scheduleDelayedActivate can post again if this
        // attempt does not activate.
        delayPending = false;
        tryActivate();
    }
}
