/*
 * A WebView that reads two boolean flags from the query of each url it loads and uses them to
 * reroute lifecycle and back events into page scripts. Call prepare before loading so that
 * JavaScript and DOM storage are on. loadUrl(url, withHead) updates the flags and adds the
 * headers, and onResume, onPause and handleBackPressed then consult the flags.
 */
package com.xm.ark.adcore.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's web view. Pages load with the SDK's request header, and the JS bridge of WebConstants
 * calls the page's onResume/onPause and onBackPressed when its url asks for them
 * (callbackWhenResumAndPause, takeOverBackPressed).
 */
public class SceneSdkWebView extends WebView {

    private SceneAdPath mAdPath;
    /**
     * Set only by loadUrl(String, boolean); the inherited loadUrl(String) leaves both flags as
     * they were.
     */
    private boolean mCallbackWhenResumeAndPause;
    private boolean mTakeOverBackPressed;

    public SceneSdkWebView(Context context) {
        super(context);
    }

    public SceneSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void prepare() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        setWebViewClient(new WebViewClient());
    }

    public void setAdPath(SceneAdPath adPath) {
        mAdPath = adPath;
    }

    /**
     * With withHead, the request carries the SDK's header (phead) and the ad path (adHead).
     */
    public void loadUrl(String url, boolean withHead) {
        Uri uri = url != null ? Uri.parse(url) : null;
        // Null urls and opaque urls such as javascript: are skipped, because query lookups throw
        // on opaque urls; the flags keep their previous values.
        if (uri != null && uri.isHierarchical()) {
            // Any value other than "false" or "0" counts as set. An absent key reads as false,
            // which also clears a flag left by an earlier url.
            mCallbackWhenResumeAndPause = uri.getBooleanQueryParameter(WebConstants.ParamKeys.callbackWhenResumeAndPauseKey, false);
            mTakeOverBackPressed = uri.getBooleanQueryParameter(WebConstants.ParamKeys.takeOverBackPressedKey, false);
        }
        if (!withHead) {
            loadUrl(url);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put(WebConstants.HeaderKeys.pheadKey, AdConfigSwitch.getRequestHeader(getContext()));
        // Without an ad path, only phead is sent.
        if (mAdPath != null) {
            JSONObject adHead = new JSONObject();
            try {
                adHead.put("activityEntrance", mAdPath.getActivityEntrance());
                adHead.put("activityId", mAdPath.getActivityId());
            } catch (JSONException e) {
                LogUtils.loge(null, e);
            }
            headers.put(WebConstants.HeaderKeys.adHeadKey, adHead.toString());
        }
        loadUrl(url, headers);
    }

    /**
     * @return true when the page or its history took the back press
     */
    public boolean handleBackPressed() {
        // Takeover wins over history: the page script runs and true is returned even if the page
        // has nothing to go back to.
        if (mTakeOverBackPressed) {
            loadUrl(WebConstants.JsMethods.backPressedScript);
            return true;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCallbackWhenResumeAndPause) {
            // Runs after the framework resumes the view, and only when the last url asked for it.
            loadUrl(WebConstants.JsMethods.resumeScript);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCallbackWhenResumeAndPause) {
            loadUrl(WebConstants.JsMethods.pauseScript);
        }
    }

    public void release() {
        // Stops any load before destroy; the view must not be used after release.
        stopLoading();
        destroy();
    }
}
