/*
 * Launches SplashTestActivity with a SPLASH_AD extra naming a position that is served one baidu ad
 * of adType 2. The test waits for the ad view to appear in fl_ad_container and checks the debug
 * message text. It then clicks the ad view's second child and expects the activity to be
 * finishing.
 */
package com.xm.ark.debug;

import static com.xm.ark.SdkTests.awaitMain;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xm.ark.R;
import com.xm.ark.adcore.ad.TestAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTestActivityTest {
    @Test
    public void showsTheAdOfItsPositionAndFinishesWhenItCloses() throws Exception {
        TestAds.startSdk();
        TestAds.serveConfig("80", "{\"adConfig\":[{\"adId\":\"bd-80\",\"adPlatform\":\"baidu\",\"adType\":2}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashTestActivity.class)
                .putExtra("SPLASH_AD", "80");
        SplashTestActivity activity = Robolectric.buildActivity(SplashTestActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(R.id.fl_ad_container);

        // The ad is loaded and added asynchronously, so the test waits for the container to gain a
        // child before reading the message or clicking.
        awaitMain(() -> container.getChildCount() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.debug_message)).getText().toString().contains("展示"));
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
    }
}
