/*
 * Wraps an AdWorker, passing its ad events on to a replaceable SceneAdListener and passing most
 * calls straight through to it, while adding a limit on reward videos. Before loading, loadAd and
 * loadWithRiskCheck check the blacklist and whitelist flags, the limit and the show count stored
 * under "SceneAdExt_SP". If a reward-video position is over its limit, they fire onAdFailed and a
 * tracking event instead of loading. When a reward video shows, the gyroscope listener is
 * registered and the show count goes up; onGyroscopeChanged sets a stored flag that onAdLoaded had
 * cleared. onAdClosed unregisters the sensor and reports that flag, so the flag is only meaningful
 * in the order load, show, close.
 */
package com.xm.ark.ext

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.xm.ark.adcore.ad.data.AdInfo
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean
import com.xm.ark.adcore.ad.listener.AdEventListener
import com.xm.ark.adcore.ad.loader.AdLoader
import com.xm.ark.adcore.ad.source.AdSource
import com.xm.ark.adcore.core.AdConfigSwitch
import com.xm.ark.adcore.core.AdWorker
import com.xm.ark.adcore.core.AdWorkerParams
import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.core.bean.ExtraRewardInfo
import com.xm.ark.adcore.global.AdSourceType
import com.xm.ark.base.common.ad.SceneAdPath
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.base.utils.log.LogUtils
import risk.control.core.impl.AdShowTracker
import risk.control.core.impl.GyroscopeListener
import risk.control.core.impl.GyroscopeSensor
import risk.control.core.impl.RewardVideoReporter
import unnamed.PreferenceStore
import org.json.JSONException
import org.json.JSONObject

/**
 * AdWorker 的外壳类，代理 AdWorker 的方法
 *
 * 新增功能：
 * 激励风控，包括监听激励视频展示期间的陀螺仪变化并上报、限制今日激励视频请求次数
 */
open class AdWorkerExt @JvmOverloads constructor(
    context: Context?,
    sceneAdRequest: SceneAdRequest,
    sceneAdParams: AdWorkerParams? = null,
    @JvmField var listener: SceneAdListener? = null
) : GyroscopeListener {

    /**
     * Copied from the request at construction and passed to
     * RiskControlHelper.isRewardVideoPosition to decide whether the show limit applies to this
     * position.
     */
    @JvmField
    var adPosId: String? = null

    /**
     * Both load methods return without loading or firing any callback when this is null.
     */
    @JvmField
    var context: Context? = null

    ///激励风控，获取数据为了上报使用
    @JvmField
    var gyroscopeSensor: GyroscopeSensor

    /**
     * Opened with the same store name the count and limit code uses; here it holds the
     * "ext_gyroscope_changed" flag shared by onAdLoaded, onGyroscopeChanged and onAdClosed.
     */
    @JvmField
    var preferenceStore: PreferenceStore

    /**
     * Nullable, so every pass-through uses a safe call and falls back to false, 0 or null when it
     * is null; isAvailable instead falls back to true.
     */
    @JvmField
    var adWorker: AdWorker? = null

    init {
        this.context = context
        adPosId = sceneAdRequest.getAdPosId()
        preferenceStore = PreferenceStore(context, "SceneAdExt_SP")
        gyroscopeSensor = GyroscopeSensor.create(context, this)
        // Each callback logs and forwards to the current listener; only onAdLoaded, onAdShowed and
        // onAdClosed also do risk-control work.
        adWorker = AdWorker(context, sceneAdRequest, sceneAdParams, object : AdEventListener {
            override fun onAdClicked() {
                LogUtils.logi("SceneAdExt", "onAdClicked")
                this@AdWorkerExt.listener?.onAdClicked()
            }

            override fun onAdClosed() {
                LogUtils.logi("SceneAdExt", "onAdClosed")
                val worker = adWorker
                if (worker != null) {
                    // The sensor is released and the flag reported only when risk control is
                    // enabled and the current ad is a reward video; any other close is just
                    // forwarded.
                    if (RiskControlHelper.isRiskControlEnabled()) {
                        //激励视频广告关闭
                        val adInfo = worker.getCurrentAdInfo()
                        //如果是激励视频广告关闭，则上报陀螺仪是否变化
                        if (adInfo != null && adInfo.sourceType == AdSourceType.REWARD_VIDEO) {
                            //释放陀螺仪
                            val sensor = gyroscopeSensor
                            // The manager is unregistered and set to null so the next reward-video
                            // show fetches one again; a second close finds null and skips the
                            // unregister.
                            val sensorManager = sensor.sensorManager
                            if (sensorManager != null) {
                                sensorManager.unregisterListener(sensor)
                                sensor.sensorManager = null
                            }
                            // This reads true only if onGyroscopeChanged fired after the last
                            // onAdLoaded reset, meaning the device moved between the show and this
                            // close.
                            val isGyroscopeAngleXChanged =
                                preferenceStore.getBoolean("ext_gyroscope_changed", false)
                            // In the report that follows, the gyroscope flag is the only argument
                            // computed here; all the others are constants.
                            LogUtils.logi("SceneAdExt", "上报当前陀螺仪是否变化到服务器 isGyroscopeAngleXChanged = $isGyroscopeAngleXChanged")
                            //上报激励广告数据
                            RewardVideoReporter(context).report(
                                false, null,
                                false,
                                isGyroscopeAngleXChanged,
                                false, true, null, null
                            )
                        }
                    } else {
                        LogUtils.logi("SceneAdExt", "onAdClosed risk disabled")
                    }
                } else {
                    LogUtils.logi("SceneAdExt", "onAdClosed AdWorker is null")
                }
                // Forwarded after any reporting, whichever branch ran, so the listener sees the
                // close after the sensor is released.
                this@AdWorkerExt.listener?.onAdClosed()
            }

            override fun onAdFailed(msg: String?) {
                LogUtils.logi("SceneAdExt", "onAdFailed msg = $msg")
                this@AdWorkerExt.listener?.onAdFailed(msg)
            }

            override fun onAdLoaded() {
                // Clearing the flag on each load keeps a movement seen during an earlier ad out of
                // this ad's close report.
                LogUtils.logi("SceneAdExt", "onAdLoaded")
                //默认未改变
                preferenceStore.putBoolean("ext_gyroscope_changed", false)
                this@AdWorkerExt.listener?.onAdLoaded()
            }

            override fun onAdShowFailed() {
                LogUtils.logi("SceneAdExt", "onAdShowFailed")
                this@AdWorkerExt.listener?.onAdShowFailed()
            }

            override fun onAdShowed() {
                LogUtils.logi("SceneAdExt", "onAdShowed")
                // Each branch sets text exactly once, so a single log line records which case was
                // taken.
                val text: String
                val worker = adWorker
                if (worker != null) {
                    if (RiskControlHelper.isRiskControlEnabled()) {
                        //拿到当前广告类型，如果是激励视频，则注册陀螺仪监听
                        val adInfo = worker.getCurrentAdInfo()
                        if (adInfo != null && adInfo.sourceType == AdSourceType.REWARD_VIDEO) {
                            //注册陀螺仪
                            val sensor = gyroscopeSensor
                            // The listener is registered only while the sensor's context reference
                            // is still alive. The show count below is incremented either way. The
                            // SensorManager is looked up lazily and kept on the sensor until
                            // onAdClosed clears it.
                            if (sensor.contextRef?.get() != null) {
                                if (sensor.sensorManager == null) {
                                    sensor.sensorManager = sensor.contextRef.get()!!
                                        .getSystemService(Context.SENSOR_SERVICE) as SensorManager
                                }
                                // On a device without a gyroscope, getDefaultSensor returns null
                                // and registerListener returns false, so no gyroscope events
                                // arrive and the flag stays false.
                                val sensorManager = sensor.sensorManager!!
                                sensorManager.registerListener(
                                    sensor,
                                    sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                                    SensorManager.SENSOR_DELAY_NORMAL
                                )
                            }
                            AdShowTracker(context).markRewardShown(false)
                            //当前激励广告播放次数＋1
                            val store = PreferenceStore(context, "SceneAdExt_SP")
                            var rewardVideoCount = store.getInt(
                                RiskControlHelper.getRewardVideoCountKey()
                            )
                            store.putInt(RiskControlHelper.getRewardVideoCountKey(), ++rewardVideoCount)
                            text =
                                "激励视频展示完毕，激励视频播放次数加一，当前激励视频次数为：$rewardVideoCount"
                        } else {
                            text = "非激励视频，不监听陀螺仪"
                        }
                    } else {
                        text = "onAdShowed risk disabled"
                    }
                } else {
                    text = "onAdShowed AdWorker is null"
                }
                LogUtils.logi("SceneAdExt", text)
                this@AdWorkerExt.listener?.onAdShowed()
            }

            override fun onRewardFinish() {
                LogUtils.logi("SceneAdExt", "onRewardFinish")
                this@AdWorkerExt.listener?.onRewardFinish()
            }

            override fun onSkippedVideo() {
                LogUtils.logi("SceneAdExt", "onSkippedVideo")
                this@AdWorkerExt.listener?.onSkippedVideo()
            }

            override fun onStimulateSuccess() {
                LogUtils.logi("SceneAdExt", "onStimulateSuccess")
                this@AdWorkerExt.listener?.onStimulateSuccess()
            }

            override fun onVideoFinish() {
                LogUtils.logi("SceneAdExt", "onVideoFinish")
                this@AdWorkerExt.listener?.onVideoFinish()
            }

            // This overload logs the error message, or the text "null" when no ErrorInfo is given,
            // before forwarding.
            override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                val msg = if (errorInfo != null) "onAdShowFailed msg = ${errorInfo.message}" else "onAdShowFailed msg = null"
                LogUtils.logi("SceneAdExt", msg)
                this@AdWorkerExt.listener?.onAdShowFailed(errorInfo)
            }

            override fun onAdExtraReward(info: ExtraRewardInfo?) {
                LogUtils.logi("SceneAdExt", "onAdExtraReward")
                this@AdWorkerExt.listener?.onAdExtraReward(info)
            }

            override fun onStimulateFail(errorInfo: ErrorInfo?) {
                LogUtils.logi("SceneAdExt", "onStimulateFail")
                this@AdWorkerExt.listener?.onStimulateFail(errorInfo)
            }

        })
    }

    fun setTrackId(trackId: String?) {
        adWorker?.setTrackId(trackId)
    }

    /**
     * Uses the same gate as loadAd but loads through loadPushCacheSafe. A null context or worker
     * returns silently, so the caller receives no event at all.
     */
    fun loadWithRiskCheck() {
        val worker = adWorker
        if (context == null || worker == null) {
            return
        }
        //如果为false，直接调用loadPushCacheSafe
        if (!RiskControlHelper.isRiskControlEnabled()) {
            worker.loadPushCacheSafe()
            return
        }
        //判断当前广告是否可以展示，如果展示次数大于限制次数则无法展示广告
        val isRewardVideoCanShow = canShowRewardVideo()
        val isRewardVideoPosition = RiskControlHelper.isRewardVideoPosition(adPosId)
        LogUtils.logi("SceneAdExt", "是否激励视频广告位ID = $isRewardVideoPosition")
        LogUtils.logi("SceneAdExt", "是否可以展示激励视频广告 = $isRewardVideoCanShow")
        LogUtils.logi("SceneAdExt", "当前请求广告位ID = $adPosId")
        //分两种情况：1、如果当前请求广告位是激励视频类，且当前不能展示激励视频广告，则提示用户无法加载广告
        //2、其它情况，直接加载广告
        if (isRewardVideoPosition && !isRewardVideoCanShow) {
            // With no listener set, neither onAdFailed nor reportRiskControl runs; no load happens
            // either, so the refusal passes unnoticed.
            listener?.run {
                onAdFailed("因风控等级限制，今日激励视频请求超过限制次数，无法加载")
                reportRiskControl()
            }
        } else {
            worker.loadPushCacheSafe()
        }
    }

    /**
     * 根据本地保存的风控配置判断是否可以展示激励视频
     * 1、黑名单用户无法播放，白名单用户可以播放
     * 2、否则限制次数<=0，或当前激励视频次数小于限制次数，才可以播放
     */
    fun canShowRewardVideo(): Boolean {
        // Rules are checked in this order: blacklist, whitelist, non-positive limit, then count
        // against limit. A user flagged both black and white is refused. Example: limit 5 with
        // count 4 gives true, count 5 gives false, and limit 0 gives true for any count.
        var isCanShowRewardVideo = false
        val store = PreferenceStore(context, "SceneAdExt_SP")
        val limitCount = store.getInt("ext_reward_video_limit_count")
        val rewardVideoCount = store.getInt(RiskControlHelper.getRewardVideoCountKey())
        val isBlack = store.getFlag("ext_black")
        val isWhite = store.getFlag("ext_white")
        if (isBlack) {
            LogUtils.logi("SceneAdExt", "黑名单")
        } else if (isWhite) {
            LogUtils.logi("SceneAdExt", "白名单")
            isCanShowRewardVideo = true
        } else if (limitCount <= 0) {
            LogUtils.logi("SceneAdExt", "服务器返回激励视频限制次数<=0")
            isCanShowRewardVideo = true
        } else if (rewardVideoCount < limitCount) {
            LogUtils.logi("SceneAdExt", "当前激励视频次数小于限制次数")
            isCanShowRewardVideo = true
        } else {
            LogUtils.logi("SceneAdExt", "当前激励视频次数大于限制次数")
        }
        return isCanShowRewardVideo
    }
    /**
     * 风控等级限制无法展示广告时，上报风控埋点
     */
    fun reportRiskControl() {
        // Strategy fields come from the JSON returned by RiskControlHelper, with defaults for
        // missing keys. The current count comes from the store. The reported limit is the one in
        // the JSON, while canShowRewardVideo uses the stored "ext_reward_video_limit_count". An
        // unparsable string throws JSONException, which is printed, and nothing is tracked.
        try {
            val store = PreferenceStore(context, "SceneAdExt_SP")
            val riskControlJson = JSONObject(RiskControlHelper.getRiskControlJson(context))
            val strategyId = riskControlJson.optString("strategyId", "")
            val riskLevel = riskControlJson.optString("riskLevel", "")
            val totalScore = riskControlJson.optInt("totalScore", 0)
            val isBlack = riskControlJson.optBoolean("isBlack", false)
            val isWhite = riskControlJson.optBoolean("isWhite", false)
            val rewardVideoLimitCount = riskControlJson.optInt("rewardVideoLimitCount", 0)
            val rewardVideoCount = store.getInt(RiskControlHelper.getRewardVideoCountKey())
            val jsonObject = JSONObject()
            jsonObject.put("control_tactics_id", strategyId) //风控策略ID
            jsonObject.put("control_level", riskLevel) //风控等级
            jsonObject.put("control_score", totalScore) //风控策略得分
            jsonObject.put("blacklist", isBlack) //是否在黑名单
            jsonObject.put("whitelist", isWhite) //是否在白名单
            jsonObject.put("reward_video_limit_count", rewardVideoLimitCount) //激励视频限制次数
            jsonObject.put("current_reward_video_count", rewardVideoCount) //当前激励视频播放次数
            // Sent under the event name "risk_control_ad" with the seven fields built above.
            AdConfigSwitch.trackEvent("risk_control_ad", jsonObject)
            LogUtils.logi("SceneAdExt", "风控等级限制无法展示广告，上报埋点：$jsonObject")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    ///当前设备角度有变回调
    override fun onGyroscopeChanged(angleXOffset: Int, angleYOffset: Int, angleZOffset: Int) {
        // Any callback sets the flag to true whatever the offsets are; how large a change must be
        // before this fires is decided inside GyroscopeSensor.
        LogUtils.logi(
            "SceneAdExt",
            String.format(
                "陀螺仪发生变化 angleXOffset：%d, angleYOffset:%d, angleZOffset:%d",
                angleXOffset, angleYOffset, angleZOffset
            )
        )
        preferenceStore.putBoolean("ext_gyroscope_changed", true)
    }

    /**
     * Mirrors loadWithRiskCheck but loads through AdWorker.load() when allowed or when risk
     * control is disabled.
     */
    fun loadAd() {
        val worker = adWorker
        if (context == null || worker == null) {
            return
        }
        if (!RiskControlHelper.isRiskControlEnabled()) {
            worker.load()
            return
        }
        //判断当前广告是否可以展示，如果展示次数大于限制次数则无法展示广告
        val isRewardVideoCanShow = canShowRewardVideo()
        LogUtils.logi("SceneAdExt", "是否激励视频广告位ID = ${RiskControlHelper.isRewardVideoPosition(adPosId)}")
        LogUtils.logi("SceneAdExt", "是否可以展示激励视频广告 = $isRewardVideoCanShow")
        LogUtils.logi("SceneAdExt", "当前请求广告位ID = $adPosId")
        //分两种情况：1、如果当前请求广告位是激励视频类，且当前不能展示激励视频广告，则提示用户无法加载广告
        //2、其它情况，直接加载广告
        if (RiskControlHelper.isRewardVideoPosition(adPosId) && !isRewardVideoCanShow) {
            listener?.run {
                onAdFailed("因风控等级限制，今日激励视频请求超过限制次数，无法加载")
                reportRiskControl()
            }
        } else {
            worker.load()
        }
    }

    /**
     * Orientation is passed through unchanged; show(activity) passes -1.
     */
    fun showAd(activity: Activity?, orientation: Int) {
        adWorker?.show(activity, orientation)
    }


    fun trackGet() {
        adWorker?.trackMGet()
    }

    fun pauseAd() {
        adWorker?.pause()
    }

    fun show(activity: Activity?) {
        showAd(activity, -1)
    }

    fun trackPrepare() {
        adWorker?.trackMPrepare()
    }

    fun setScenePath(path: SceneAdPath?) {
        adWorker?.setScenePath(path)
    }

    fun updateEcpmConfig(item: HighEcpmPositionConfigBean.HighEcpmPositionConfigItem?, minEcpm: Long, maxEcpm: Long) {
        adWorker?.updateEcpmConfig(item, minEcpm, maxEcpm)
    }

    fun setAdExtra(extra: String?) {
        adWorker?.setAdExtra(extra)
    }

    fun clearCache() {
        adWorker?.clearCache()
    }

    fun getRequestId(): String? {
        return adWorker?.getRequestId()
    }

    fun getLoader(): AdLoader? {
        return adWorker?.getLoader()
    }

    fun setLoader(loader: AdLoader?) {
        adWorker?.setLoader(loader)
    }

    fun isAdCached(): Boolean {
        return adWorker?.isAdCached() ?: false
    }

    fun getAdStatus(): Int {
        return adWorker?.getAdStatus() ?: 0
    }

    fun getAdTypeCode(): Int {
        return adWorker?.getAdTypeCode() ?: 0
    }

    fun getCountByKey(key: String?): Int {
        return adWorker?.getCountByKey(key) ?: 0
    }

    fun getStringByKey(key: String?): String? {
        return adWorker?.getStringByKey(key)
    }

    fun isPushCached(): Boolean {
        return adWorker?.isPushCached() ?: false
    }

    fun getAdName(): String? {
        return adWorker?.getAdName()
    }

    fun getAdTitle(): String? {
        return adWorker?.getAdTitle()
    }

    fun getAdDescription(): String? {
        return adWorker?.getAdDescription()
    }

    fun getAdInfo(): AdInfo? {
        // The loader's adInfo is returned only when both the worker and its loader exist;
        // otherwise the result is null.
        if (adWorker != null && adWorker!!.getLoader() != null) {
            return adWorker!!.getLoader().adInfo
        }
        return null
    }

    fun getAdId(): String? {
        return adWorker?.getAdId()
    }

    fun isPreloaded(): Boolean {
        return adWorker?.isPreloaded() ?: false
    }

    fun isFailed(): Boolean {
        return adWorker?.isFailed() ?: false
    }

    fun isFinished(): Boolean {
        return adWorker?.isFinished() ?: false
    }

    fun isExpired(): Boolean {
        return adWorker?.isExpired() ?: false
    }

    fun isLoading(): Boolean {
        return adWorker?.isLoading() ?: false
    }

    fun isShown(): Boolean {
        return adWorker?.isShown() ?: false
    }

    fun isVideoPlaying(): Boolean {
        return adWorker?.isVideoPlaying() ?: false
    }

    fun isClosed(): Boolean {
        return adWorker?.isClosed() ?: false
    }

    fun isReady(): Boolean {
        return adWorker?.isReady() ?: false
    }

    fun resume() {
        adWorker?.resume()
    }

    /**
     * Unlike the other boolean queries, this reports available when there is no worker.
     */
    fun isAvailable(): Boolean {
        return adWorker?.isAvailable() ?: true
    }

    fun getSourceName(): String? {
        return adWorker?.getSourceName()
    }

    fun getExtra(key: String?): String? {
        return adWorker?.getExtra(key)
    }

    fun setCacheKey(key: String?) {
        adWorker?.setCacheKey(key)
    }

    fun getAdUnitId(): String? {
        return adWorker?.getAdUnitId()
    }
    /**
     * The callbacks read this field on every event, so swapping the listener affects all later
     * events, including a refusal from the load methods.
     */
    fun getListener(): SceneAdListener? {
        return listener
    }

    fun setListener(listener: SceneAdListener?) {
        this.listener = listener
    }

    fun getAdSource(): AdSource? {
        return adWorker?.getAdSource()
    }

    /**
     * Only destroys the worker; adWorker is not cleared here, so later pass-through calls still
     * reach the destroyed instance.
     */
    fun release() {
        adWorker?.destroy()
    }

    fun reset() {
        adWorker?.reset()
    }

    /**
     * Returns 0.0 when there is no worker; otherwise it returns whatever the worker reports.
     */
    fun getEcpm(): Double? {
        val worker = adWorker
        return if (worker != null) worker.getEcpm() else 0.0
    }

    fun getWorkerParams(): AdWorkerParams? {
        return adWorker?.getParams()
    }
}
