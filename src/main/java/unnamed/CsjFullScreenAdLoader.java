/*
 * Loads and shows CSJ's two full-screen video kinds. loadAfterInit picks reward or full-screen
 * loading by source type, and a single Listener class serves both the load callbacks and the show
 * callbacks. The successful load stores its ad in the matching field, and doShow shows whichever
 * field is set, checking the reward ad first. onLoad turns the ad's reported price into the eCPM
 * before telling the SDK listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

import java.util.Map;

/**
 * 穿山甲全屏类广告: the reward video (REWARD_VIDEO) and the full-screen video (FULL_VIDEO and
 * INTERACTION), loaded through CSJ's ad-native object at the price of the ad and shown over the
 * activity.
 */
public class CsjFullScreenAdLoader extends BaseCsjAdLoader {

    /**
     * Each is set by its own load callback; doShow checks rewardVideoAd before fullScreenVideoAd.
     */
    private TTRewardVideoAd rewardVideoAd;
    private TTFullScreenVideoAd fullScreenVideoAd;

    public CsjFullScreenAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }

    @Override
    protected String getBiddingToken() {
        // Builds a new slot with the same code id and passes it, false and this loader's ad type
        // straight to CSJ.
        return TTAdSdk.getAdManager().getBiddingToken(createAdSlot(), false, getAdType());
    }

    @Override
    protected void loadUnsupported() {
        // 全屏类广告均受支持
    }

    @Override
    protected void loadAfterInit() {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        // REWARD_VIDEO goes to the reward loader; every other source type, FULL_VIDEO and
        // INTERACTION included, goes to the full-screen loader.
        if (getAdSourceType() == AdSourceType.REWARD_VIDEO) {
            adNative.loadRewardVideoAd(createAdSlot(), new Listener());
        } else {
            adNative.loadFullScreenVideoAd(createAdSlot(), new Listener());
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if (rewardVideoAd != null) {
            // A new Listener is attached before each show, so the play, click, close and reward
            // events reach adListener.
            rewardVideoAd.setRewardAdInteractionListener(new Listener());
            rewardVideoAd.showRewardVideoAd(activity);
        } else if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new Listener());
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        } else {
            // Neither ad has loaded, so the show fails with code -1.
            notifyShowError(-1, "穿山甲全屏广告展示失败");
        }
    }

    /**
     * The price CSJ gives the ad, in cents under "price".
     */
    private void onLoad(Map<String, Object> mediaExtraInfo) {
        // A null map, a missing price or a price that is not a Number leaves the eCPM unset.
        // Example: a price of 1250 becomes an eCPM of 12.5.
        Object price = mediaExtraInfo != null ? mediaExtraInfo.get("price") : null;
        if (price instanceof Number) {
            setEcpm(((Number) price).doubleValue() / 100);
        }
        // Loaded is reported whether or not a price was found.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * The load and the show events of either kind of ad.
     */
    private class Listener implements TTAdNative.RewardVideoAdListener, TTAdNative.FullScreenVideoAdListener,
            TTRewardVideoAd.RewardAdInteractionListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

        /**
         * Shared by both load listeners: the code and message are recorded, then loadNext passes
         * the load on.
         */
        @Override
        public void onError(int code, String message) {
            loadFailStat(code, String.format("穿山甲全屏广告回调错误, code = %d ， msg = %s", code, message));
            loadNext();
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // The ad is stored before onLoad, so a show that follows the loaded callback finds it.
            rewardVideoAd = ad;
            onLoad(ad.getMediaExtraInfo());
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            fullScreenVideoAd = ad;
            onLoad(ad.getMediaExtraInfo());
        }

        @Override
        public void onAdShow() {
            if (adListener != null) {
                adListener.onAdShowed();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            if (adListener != null) {
                adListener.onVideoFinish();
            }
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            // A reward CSJ marks invalid reaches nobody; rewardType and extraInfo are never read.
            if (isRewardValid && adListener != null) {
                adListener.onRewardFinish();
            }
        }
    }
}
