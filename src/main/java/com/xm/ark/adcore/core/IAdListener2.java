/*
 * Extends the listener with structured failures, so show and reward failures arrive as an
 * ErrorInfo code and message rather than as a bare string.
 */
package com.xm.ark.adcore.core;

import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;

/**
 * IAdListener with the show error, the extra reward and the failed reward.
 */
public interface IAdListener2 extends IAdListener {
    void onAdShowFailed(ErrorInfo errorInfo);

    void onAdExtraReward(ExtraRewardInfo info);

    void onStimulateFail(ErrorInfo errorInfo);
}
