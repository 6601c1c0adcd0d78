/*
 * Hosts a SceneSdkWebView inside a tab fragment and loads mUrl with the current ad path's
 * activityEntrance and activityId set as query parameters. setUrl and setAdPath must be called
 * before initData runs, because initData prepares the view and does the first load. After that,
 * onTabSelect either caches a new path for that first load or, once data is initialised, reloads
 * the page with the new path straight away. Lifecycle and visibility changes are passed to the web
 * view as onResume/onPause, and onDestroy releases it.
 */
package com.xm.ark.adcore.web;

import android.text.TextUtils;

import com.xm.ark.R;
import com.xm.ark.adcore.base.views.base.BaseFragment;
import com.xm.ark.adcore.utils.common.UrlParamUtils;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.support.TabSelectListener;

import java.util.HashMap;
import java.util.Map;

public class SceneWebFragment extends BaseFragment implements TabSelectListener {

    private String mUrl;
    private SceneSdkWebView mSceneSdkWebView;

    private SceneAdPath mAdPath;
    /**
     * Path delivered by onTabSelect before initialisation; when non-null it takes precedence over
     * mAdPath in initData.
     */
    private SceneAdPath mTabSelectAdPath;

    @Override
    protected int getLayoutId() {
        return R.layout.sceneadsdk_sign_fuli_fragment;
    }

    @Override
    protected void initData() {
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.prepare();
            SceneAdPath sceneAdPath = mTabSelectAdPath == null ? mAdPath : mTabSelectAdPath;
            mSceneSdkWebView.setAdPath(sceneAdPath);
            mSceneSdkWebView.loadUrl(buildUrl(mUrl, sceneAdPath), true);
        }
    }

    // Adds the activity entrance and id of the path to the url
    private String buildUrl(String url, SceneAdPath adPath) {
        // An empty or null url comes back unchanged with no parameters added; a null path is
        // replaced by a fresh SceneAdPath so the getters below can still be called.
        if (TextUtils.isEmpty(url)) return url;
        if (adPath == null) {
            adPath = new SceneAdPath();
        }
        Map<String, String> params = new HashMap<>();
        params.put("activityEntrance", adPath.getActivityEntrance());
        params.put("activityId", adPath.getActivityId());
        return UrlParamUtils.appendOrReplaceParams(url, params);
    }

    @Override
    protected void initView() {
        // The cast throws if the layout's sign_fuli_webview view is not a SceneSdkWebView.
        mSceneSdkWebView = (SceneSdkWebView) findViewById(R.id.sign_fuli_webview);
    }

    public static SceneWebFragment newInstance() {
        return new SceneWebFragment();
    }

    @Override
    public boolean onBackPressed() {
        if (mSceneSdkWebView != null) {
            // While the web view exists it decides the result, and super.onBackPressed is not
            // consulted.
            return mSceneSdkWebView.handleBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.release();
            // Clearing the field makes the null checks in the pause, resume and back callbacks
            // skip the released view.
            mSceneSdkWebView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSceneSdkWebView != null) {
            mSceneSdkWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment the user can currently see resumes its web view, so hidden tabs stay
        // paused.
        if (getUserVisibleHint()) {
            if (mSceneSdkWebView != null) {
                mSceneSdkWebView.onResume();
            }
        }
    }

    @Override
    public void onTabSelect(SceneAdPath path, boolean isPageChanged) {
        LogUtils.logi(null, "SceneWebFragment selected and is page change :" + isPageChanged + " path : " + (path == null ? "" : path.toString()));
        if (!isPageChanged) {
            //未发生变更且当前已选中，则不刷新
            LogUtils.logi(null, "SceneWebFragment has not change");
            return;
        }
        // Before initialisation there is no page to reload, so the path is kept for initData to
        // pick up.
        if (!mIsInitData) {
            LogUtils.logw(null, "SceneWebFragment is not init yet, cache path to init");
            mTabSelectAdPath = path;
        } else {
            LogUtils.logi(null, "SceneWebFragment reload url with new path ");
            mSceneSdkWebView.setAdPath(path);
            mSceneSdkWebView.loadUrl(buildUrl(mUrl, path), true);
        }
    }

    public void setAdPath(SceneAdPath adPath) {
        mAdPath = adPath;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mIsInitData) {
            if (mSceneSdkWebView != null) {
                if (isVisibleToUser) {
                    //第一次切换时不会调用，而是用initData触发
                    mSceneSdkWebView.onResume();
                } else {
                    mSceneSdkWebView.onPause();
                }
            }
        }
    }
}
