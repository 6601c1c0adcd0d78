/*
 * Test screen that loads one ad position, whose id comes in the launching intent, into a frame
 * container and shows the ad as soon as it loads. start() puts the id under the SPLASH_AD extra
 * that onCreate reads back. The worker's debug message is displayed on load and on failure. The
 * screen finishes when the ad closes, and onDestroy releases the worker.
 */
package com.xm.ark.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.R;
import com.xm.ark.adcore.ad.listener.SimpleAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;

public class SplashTestActivity extends AppCompatActivity {
    private AdWorker mAdWorker;

    private TextView debugMessageTextView;

    public static void start(Context context, String adId) {
        Intent intent = new Intent(context, SplashTestActivity.class);
        intent.putExtra("SPLASH_AD", adId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenead_activity_splash_test);
        debugMessageTextView = findViewById(R.id.debug_message);
        TextView testAdNumTextView = findViewById(R.id.test_ad_num);
        // Launch through start() so this extra is set.
        String adId = getIntent().getStringExtra("SPLASH_AD");
        testAdNumTextView.setText("测试广告位 " + adId);
        FrameLayout adContainer = findViewById(R.id.fl_ad_container);
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        adWorkerParams.setBannerContainer(adContainer);
        SceneAdRequest adRequest = new SceneAdRequest(adId);
        // The callbacks check mAdWorker for null because onDestroy clears it, and a late callback
        // must then do nothing.
        mAdWorker = new AdWorker(this, adRequest, adWorkerParams, new SimpleAdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad ends the test screen.
                SplashTestActivity.this.finish();
            }

            @Override
            public void onAdFailed(String s) {
                super.onAdFailed(s);
                if (mAdWorker != null) {
                    debugMessageTextView.setText(mAdWorker.getDebugMessage());
                }
            }

            @Override
            public void onAdLoaded() {
                if (mAdWorker != null) {
                    mAdWorker.show(SplashTestActivity.this);
                    debugMessageTextView.setText(mAdWorker.getDebugMessage());
                }
            }
        });
        // The field is assigned before load() runs, so callbacks fired during loading can already
        // use it.
        mAdWorker.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker is destroyed and the field cleared, so callbacks arriving later are skipped.
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
        }
    }
}
