/*
 * Shows a splash ad inside the ad_container view and closes the screen when the ad fails to load
 * or show, is closed, finishes, or is skipped, or when the splashTimeOut delay runs out, whichever
 * comes first. showSplash builds an AdWorkerExt for scene 20001, starts loading, and starts the
 * countdown coroutine at the same time. The listener shows the ad as soon as it loads. closeSplash
 * clears the container, releases the worker and finishes the activity, and all of these exit paths
 * go through it. The ad request, fill and show are each sent as tracking events.
 */
package com.obraren.game.commongamenew.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.relax.game.business.sensor.SensorTrack
import com.xm.ark.adcore.core.AdWorkerParams
import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.core.bean.ExtraRewardInfo
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.ext.AdWorkerExt
import com.xm.ark.ext.SimpleAdListenerExt
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.data.LocalDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    private val appScope = CoroutineScope(Dispatchers.Main)
    private var mAdWorker: AdWorkerExt? = null

    private lateinit var mSplashContainer: ViewGroup
    private var mJobCountDown: Job? = null

    /**
     * Removes the ad views before releasing the worker, then finishes the activity.
     */
    private fun closeSplash() {
        mSplashContainer.removeAllViews()
        mAdWorker?.release()
        finish()
    }

    private fun initView() {
        mSplashContainer = findViewById(R.id.ad_container)

        showSplash()
    }

    private fun showSplash() {
        // The timeout is read once before the request, so the countdown covers loading and display
        // time together.
        val splashTimeOut = LocalDataManager.splashTimeOut
        val adWorkerParams = AdWorkerParams()
        // The ad renders into mSplashContainer, which initView assigns before calling showSplash.
        adWorkerParams.setBannerContainer(mSplashContainer)
        mAdWorker = AdWorkerExt(
            this,
            SceneAdRequest("20001"),
            adWorkerParams, object : SimpleAdListenerExt() {
                override fun onAdFailed(msg: String?) {
                    closeSplash()
                }

                override fun onAdLoaded() {
                    // The ad is shown from the load callback, so nothing appears if loading never
                    // finishes, and the countdown closes the screen instead.
                    mAdWorker?.show(this@SplashActivity)
                    SensorTrack.sensorNeedTimeCy("开屏广告20001填充")
                }

                override fun onAdShowed() {
                    SensorTrack.sensorNeedTimeCy("开屏广告20001展示")
                }

                override fun onAdClicked() {
                }

                override fun onAdShowFailed() {
                    closeSplash()
                }

                override fun onVideoFinish() {
                    closeSplash()
                }

                override fun onSkippedVideo() {
                    closeSplash()
                }

                override fun onAdClosed() {
                    closeSplash()
                }

                override fun onAdExtraReward(info: ExtraRewardInfo?) {
                }

                override fun onRewardFinish() {
                }

                override fun onStimulateFail(errorInfo: ErrorInfo?) {
                }

                override fun onStimulateSuccess() {
                }
            }
        )
        mAdWorker?.loadAd()
        // 倒计时
        mJobCountDown = appScope.launch {
            // The countdown runs alongside loadAd; if no ad callback has closed the splash after
            // splashTimeOut milliseconds, it closes anyway.
            delay(splashTimeOut)
            closeSplash()
        }
        SensorTrack.sensorNeedTimeCy("开屏广告20001请求")


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the countdown keeps closeSplash from running after the activity has been
        // destroyed.
        mJobCountDown?.cancel()
    }

}
