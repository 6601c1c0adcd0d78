/*
 * Groups the string and int constants used by the web layer: header field names, JavaScript
 * snippets to run in the page, parameter keys and numeric type values. Callers match on the string
 * values, not on the constant names, so changing a value changes what is sent or read.
 */
package com.xm.ark.adcore.web;

public interface WebConstants {

    interface HeaderKeys {
        String dataKey = "data";
        String pheadKey = "phead";
        String adHeadKey = "adHead";
    }

    interface JsMethods {
        String refreshScript = "javascript:refresh()";

        /**
         * Has no parentheses, unlike refreshScript, so callers must append the argument list
         * themselves; the same holds for closeAdScript and adViewListenerScript.
         */
        String sdkAdListenerScript = "javascript:sdkAdListener";
        /**
         * Lacks the javascript: prefix, so it is a bare name rather than a script that can be
         * loaded as-is.
         */
        String getDataFromH5Script = "getDataFromH5";

        String closeAdScript = "javascript:onCloseAd";

        String resumeScript = "javascript:onResume()";
        String pauseScript = "javascript:onPause()";
        String backPressedScript = "javascript:onBackPressed()";

        String adViewListenerScript = "javascript:adViewListener";
        String handleEventScript = "javascript:handleEvent()";

        String notifyWebMessageScript = "javascript:onNotifyWebMessage()";
    }

    interface ParamKeys {
        String usePostKey = "usePost";
        String postDataKey = "postData";
        String controlPageBackKey = "controlPageBack";
        String takeOverBackPressedKey = "takeOverBackPressed";
        String adIdKey = "adId";
        String actionbarColorKey = "actionbarColor";
        String shareActionKey = "shareAction";
        String isFullScreenKey = "isFullScreen";
        String showToolbarKey = "showToolbar";
        String htmlUrlKey = "htmlUrl";
        String showTitleKey = "showTitle";
        String titleKey = "title";
        String statusBarLightKey = "statusBarLight";
        String startFromKey = "start_from";
        String withHeadKey = "withHead";
        String injectJsKey = "injectJS";
        String whenLoginReloadPageKey = "whenLoginReloadPage";
        String injectJavascriptInterfaceKey = "injectJavascriptInterface";
        /**
         * The stored key is "callbackWhenResumAndPause", and lookups match that exact string.
         */
        String callbackWhenResumeAndPauseKey = "callbackWhenResumAndPause";
        String backIconLightKey = "backIconLight";
        String styleKey = "style";
        String showProgressBarKey = "showProgressBar";
        String extraParamKey = "extraParam";
        String actionbarTitleColorKey = "actionbarTitleColor";
        String backLaunchParamsKey = "backLaunchParams";
    }

    interface Types {
        int entranceType = 2;
        int typeOne = 1;
        int typeThree = 3;
        int typeFour = 4;
    }
}
