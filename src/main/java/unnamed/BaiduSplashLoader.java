/*
 * Builds a Baidu SplashAd for the code position and relays its callbacks to the SDK listener. On
 * load the Baidu price level becomes the loader's eCPM, and on failure the load passes on to the
 * next source. doShow puts the ad into the banner container from the worker params, and destroy
 * releases it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * 百度开屏: loads the splash of the code position at the price Baidu gives, and shows it in the
 * banner container.
 */
public class BaiduSplashLoader extends BaiduBaseAdLoader {

    /**
     * Set in loadAfterInit and read by the load callback, doShow and destroy; null until a load
     * starts.
     */
    private SplashAd splashAd;

    public BaiduSplashLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                             IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }

    @Override
    protected void loadAfterInit() {
        // The listener reads splashAd, which this assignment sets before load() runs, so
        // onADLoaded always finds it.
        splashAd = new SplashAd(context, positionId, createRequestBuilder().build(), new SplashInteractionListener() {
            @Override
            public void onADLoaded() {
                // Baidu gives the price as a level string, which goes through the base loader's
                // parseEcpm before setEcpm stores it.
                setEcpm(parseEcpm(splashAd.getECPMLevel()));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailed(String message) {
                // The failure is recorded first, then loadNext hands the load on, so the ad
                // listener gets no load call here.
                loadFailStat(message);
                loadNext();
            }

            @Override
            public void onAdPresent() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onAdClick() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        splashAd.load();
    }

    @Override
    protected void doShow(Activity activity) {
        // Showing needs the loaded ad, the worker params and their banner container; if any is
        // missing the show fails with code -1.
        if (splashAd != null && params != null && params.getBannerContainer() != null) {
            splashAd.show(params.getBannerContainer());
            return;
        }
        notifyShowFailed(-1, "百度开屏展示失败");
    }

    @Override
    public void destroy() {
        // The base loader is torn down first, then the Baidu ad is released if one was built.
        super.destroy();
        if (splashAd != null) {
            splashAd.destroy();
        }
    }
}
