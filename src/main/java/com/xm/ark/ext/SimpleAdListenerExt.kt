/*
 * Every callback is empty, so subclasses override only what they need. The two onAdShowFailed
 * overloads are separate, and overriding one does not route calls of the other.
 */
package com.xm.ark.ext

import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.core.bean.ExtraRewardInfo

/**
 * A SceneAdListener whose methods do nothing; override the events you need.
 */
open class SimpleAdListenerExt : SceneAdListener {
    override fun onAdLoaded() {}

    override fun onAdFailed(msg: String?) {}

    override fun onAdClicked() {}

    override fun onAdShowed() {}

    override fun onAdShowFailed() {}

    override fun onAdShowFailed(errorInfo: ErrorInfo?) {}

    override fun onAdClosed() {}

    override fun onRewardFinish() {}

    override fun onSkippedVideo() {}

    override fun onStimulateSuccess() {}

    override fun onStimulateFail(errorInfo: ErrorInfo?) {}

    override fun onAdExtraReward(info: ExtraRewardInfo?) {}

    override fun onVideoFinish() {}
}
