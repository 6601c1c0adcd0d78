/*
 * Hosts SceneWebFragment in a FragmentActivity and inspects its SceneSdkWebView through the
 * Robolectric shadow. The tests check these things: the ad path ends up in the loaded URL's query;
 * the SDK header is sent; a reselected tab reloads only when asked to; a null URL loads nothing;
 * visibility changes inject pause and resume scripts; and back presses move back in the page
 * history.
 */
package com.xm.ark.adcore.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.common.ad.SceneAdPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SceneWebFragmentTest {

    /**
     * A fresh server is started for each test in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.startSdk(new SceneAdParams());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commitNow attaches the fragment at once, so its view exists when this returns. The path
     * ("tab", "42") is what the URL assertions read back.
     */
    private SceneWebFragment host(String url) {
        SceneWebFragment fragment = SceneWebFragment.newInstance();
        fragment.setUrl(url);
        fragment.setAdPath(new SceneAdPath("tab", "42"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theTabLoadsItsPageWithThePathAndTheSdkHeader() {
        SceneWebFragment fragment = host(server.url() + "/sign.html?activityId=1");
        ShadowWebView web = shadowOf((SceneSdkWebView) fragment.getView());
        Uri loaded = Uri.parse(web.getLastLoadedUrl());
        assertEquals("tab", loaded.getQueryParameter("activityEntrance"));
        // The URL already carries activityId=1, yet the loaded one reads 42 from the ad path.
        assertEquals("42", loaded.getQueryParameter("activityId"));
        assertTrue(web.getLastAdditionalHttpHeaders().get(WebConstants.HeaderKeys.pheadKey).contains("15100"));

        // A reselection with false leaves the page as it is; only the call with true reloads it
        // with the new activityId 43.
        fragment.onTabSelect(new SceneAdPath("tab", "43"), false);
        assertEquals("42", Uri.parse(web.getLastLoadedUrl()).getQueryParameter("activityId"));
        fragment.onTabSelect(new SceneAdPath("tab", "43"), true);
        assertEquals("43", Uri.parse(web.getLastLoadedUrl()).getQueryParameter("activityId"));
    }

    @Test
    public void aTabWithoutAUrlOpensAndHandsTheWebViewNoUrl() {
        SceneWebFragment fragment = host(null);
        assertEquals(null, shadowOf((SceneSdkWebView) fragment.getView()).getLastLoadedUrl());
    }

    @Test
    public void aHiddenTabPausesItsPageAndBackPressesGoBackInIt() {
        // The callbackWhenResumAndPause=true query is what makes the visibility changes below load
        // the pause and resume scripts.
        SceneWebFragment fragment = host(server.url() + "/sign.html?callbackWhenResumAndPause=true");
        ShadowWebView web = shadowOf((SceneSdkWebView) fragment.getView());
        fragment.setUserVisibleHint(false);
        assertEquals(WebConstants.JsMethods.pauseScript, web.getLastLoadedUrl());
        fragment.setUserVisibleHint(true);
        assertEquals(WebConstants.JsMethods.resumeScript, web.getLastLoadedUrl());

        // With no history it returns false; once the view can go back, it returns true and calls
        // goBack exactly once.
        assertFalse(fragment.onBackPressed());
        web.setCanGoBack(true);
        assertTrue(fragment.onBackPressed());
        assertEquals(1, web.getGoBackInvocations());
    }
}
