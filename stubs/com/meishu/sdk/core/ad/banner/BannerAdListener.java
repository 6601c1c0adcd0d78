package com.meishu.sdk.core.ad.banner;

import com.meishu.sdk.core.loader.AdPlatformError;

/**
 * Stand-in for the events of a Meishu banner load (an ad service, not served): a failed load tells
 * onAdPlatformError and then onAdError; a filled one onAdLoaded and then onAdReady; a shown banner
 * onAdExposure, and onAdClosed when its close button is tapped.
 */
public interface BannerAdListener {
    void onAdReady(IBannerAd ad);

    void onAdLoaded(IBannerAd ad);

    void onAdClosed();

    void onAdError();

    void onAdExposure();

    void onAdPlatformError(AdPlatformError error);

    void onAdRenderFail(String message, int code);
}
