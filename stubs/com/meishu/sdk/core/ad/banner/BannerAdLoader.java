package com.meishu.sdk.core.ad.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;

import standin.StandInAdNetwork;

/**
 * Stand-in for Meishu's banner loader (an ad service, not served): loads the code position from
 * the configs the run supplied to StandInAdNetwork. The banner's price is the config's ecpmPrice,
 * its ids the code position's id and platform; its view is a placeholder that tells exposure,
 * click and close.
 */
public class BannerAdLoader {
    private final Context context;
    private final String posId;
    private BannerAdListener listener;
    private double ecpm;

    public BannerAdLoader(Context context, String posId, BannerAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        String error = StandInAdNetwork.error(posId);
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onAdPlatformError(new AdPlatformError(error, StandInAdNetwork.NO_FILL));
            listener.onAdError();
            return;
        }
        ecpm = StandInAdNetwork.ecpm(posId);
        BannerAd ad = new BannerAd();
        // Both callbacks run on the caller's thread before loadAd returns, with no network
        // request; a real ad load answers only after its request to the network comes back.
        listener.onAdLoaded(ad);
        listener.onAdReady(ad);
    }

    public double eCPM() {
        return ecpm;
    }

    public void destroy() {
        listener = null;
    }

    private class BannerAd implements IBannerAd {
        private InteractionListener interactionListener;
        private boolean closeButtonVisible;
        private int width;
        private int height;

        @Override
        public void setInteractionListener(InteractionListener listener) {
            interactionListener = listener;
        }

        @Override
        public Data getData() {
            return new Data(posId, StandInAdNetwork.platform(posId));
        }

        @Override
        public void setCloseButtonVisible(boolean visible) {
            closeButtonVisible = visible;
        }

        /**
         * A size that is not positive leaves the banner filling its container.
         */
        @Override
        public void setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public View getAdView() {
            View view = StandInAdNetwork.placeholder(context, "美数Banner广告 " + posId,
                    closeButtonVisible ? "关闭" : null, () -> {
                        if (listener != null) {
                            listener.onAdExposure();
                        }
                    }, () -> {
                        if (interactionListener != null) {
                            interactionListener.onAdClicked();
                        }
                    }, () -> {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    });
            view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
