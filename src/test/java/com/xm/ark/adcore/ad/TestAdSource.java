/*
 * Provides an ad network for tests, registered under a chosen source type, whose loaders decide
 * their outcome from the prefix of the position id. createLoader makes one loader per configured
 * position. The static fields lastShown and waiting hand the test the last shown loader and the
 * last loader waiting for fill(), and the test drives the listener by calling close() or fill() on
 * them. Both statics are shared across tests, so a value can remain from an earlier test unless it
 * is reset.
 */
package com.xm.ark.adcore.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * A network for tests: a code position whose id starts with "fail" fails its load, one whose id
 * starts with "late" waits for fill(), any other fills at once. The shown ad is a view in the
 * banner container, or over the activity without one, and a click on it is the ad's click.
 */
public class TestAdSource extends AdSource {
    /**
     * Set in doShow just before onAdShowed, so anything reacting to the show can already reach
     * this loader.
     */
    public static TestLoader lastShown;
    /**
     * Holds only the latest "late" loader; a newer one replaces an earlier one.
     */
    public static TestLoader waiting;
    /**
     * Returned as the source type, which is matched against the adPlatform in the served config,
     * such as "CSJ".
     */
    private final String sourceType;

    public TestAdSource(String sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        return new TestLoader(context, this, item, adListener, params, tag);
    }

    public static class TestLoader extends AdLoader {
        TestLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                   IAdListener adListener, AdWorkerParams params, String tag) {
            super(context, source, item, adListener, params, tag);
        }

        @Override
        protected void loadAfterInit() {
            if (positionId.startsWith("fail")) {
                // Reports the failure and then moves on to the next loader, so another position in
                // the same config can still fill.
                loadFailStat(40000, "no fill");
                loadNext();
            } else if (positionId.startsWith("late")) {
                waiting = this;
            } else {
                adListener.onAdLoaded();
            }
        }

        @Override
        protected void doShow(Activity activity) {
            View view = new View(activity);
            view.setTag(positionId);
            view.setOnClickListener(v -> adListener.onAdClicked());
            // With no container, as for a reward video, the ad covers the activity.
            ViewGroup container = params != null && params.getBannerContainer() != null
                    ? params.getBannerContainer() : activity.findViewById(android.R.id.content);
            container.addView(view);
            lastShown = this;
            adListener.onAdShowed();
        }

        public void fill() {
            adListener.onAdLoaded();
        }

        public void close() {
            adListener.onAdClosed();
        }
    }
}
