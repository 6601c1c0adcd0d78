/*
 * Loads and shows a Meishu banner through the Meishu SDK, bridging its callbacks to the shared ad
 * listener. loadAfterInit creates a BannerAdLoader for the position and starts loading. When
 * onAdReady delivers the ad it is kept in bannerAd, and doShow later places its view into the
 * banner container from the worker params. Errors reach the base class either as a failed load
 * that moves on to the next source or as a show error, and destroy releases the loader.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.meishu.sdk.core.ad.banner.BannerAdListener;
import com.meishu.sdk.core.ad.banner.BannerAdLoader;
import com.meishu.sdk.core.ad.banner.IBannerAd;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * @Description 美数banner
 */
public class MeishuBannerAd extends BaseMeishuAdLoader {

    private IBannerAd bannerAd;
    private BannerAdLoader bannerLoader;

    public MeishuBannerAd(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (bannerLoader != null) {
            bannerLoader.destroy();
        }
    }

    /**
     * 展示
     */
    @Override
    public void doShow(Activity activity) {
        // Showing needs both a loaded ad and a container. Without them, including any call before
        // onAdReady, a show error with code -1 is sent.
        if (bannerAd != null && params != null && params.getBannerContainer() != null) {
            ViewGroup container = params.getBannerContainer();
            bannerAd.setCloseButtonVisible(true);
            // The banner takes the container's measured size, which is zero if the container has
            // not been laid out yet.
            bannerAd.setWidthAndHeight(container.getMeasuredWidth(), container.getMeasuredHeight());
            container.addView(bannerAd.getAdView());
            return;
        }
        notifyShowError(-1, "美数Banner展示失败");
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.BANNER;
    }

    @Override
    public void loadAfterInit() {
        // When the base class refuses loading, no loader is created and no callback will follow.
        if (!canLoad()) {
            return;
        }
        BannerAdListener bannerListener = new BannerAdListener() {

            @Override
            public void onAdReady(IBannerAd ad) {
                bannerAd = ad;
                ad.setInteractionListener(new InteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }
                });
                // bannerLoader is assigned before loadAd, so it is set by the time this runs.
                // onAdReady, not onAdLoaded, is what records the eCPM and advertiser ids and
                // reports the ad as loaded; failures while reading the ids are ignored.
                setEcpm(bannerLoader.eCPM());
                if (ad.getData() != null) {
                    try {
                        mStatisticsAdBean.setAderIds(ad.getData().getAderId());
                        mStatisticsAdBean.setAdFromId(ad.getData().getFromId());
                    } catch (Throwable throwable) {
                    }
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoaded(IBannerAd ad) {
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdError() {
                loadNext();
                // Reports the code and message last stored by onAdPlatformError, so these hold the
                // current details only if that callback came first. The next source is requested
                // before the failure is recorded.
                loadFailStat(errorCode, String.format("美数Banner广告回调错误, code = %d ， msg = %s", errorCode, errorMessage));
            }

            @Override
            public void onAdExposure() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onAdPlatformError(AdPlatformError error) {
                errorCode = error.getCode();
                errorMessage = error.getMessage();
            }

            @Override
            public void onAdRenderFail(String message, int code) {
                notifyShowError(code, message);
            }

        };
        bannerLoader = new BannerAdLoader(context, positionId, bannerListener);
        bannerLoader.loadAd();
    }
}
