package com.meishu.sdk.core.ad.banner;

import android.view.View;

import com.meishu.sdk.core.loader.InteractionListener;

/**
 * Stand-in for a loaded Meishu banner (an ad service, not served).
 */
public interface IBannerAd {
    void setInteractionListener(InteractionListener listener);

    Data getData();

    void setCloseButtonVisible(boolean visible);

    void setWidthAndHeight(int width, int height);

    View getAdView();

    /**
     * The ids of the banner's ad: its advertiser and where it came from.
     */
    class Data {
        private final String aderId;
        private final String fromId;

        Data(String aderId, String fromId) {
            this.aderId = aderId;
            this.fromId = fromId;
        }

        public String getAderId() {
            return aderId;
        }

        public String getFromId() {
            return fromId;
        }
    }
}
