/*
 * Sends one POST per bid request and hands the answer to that request's callback. The position id
 * goes into the path, toJson builds the body, and fastjson parses the response into a
 * PositionConfigBean for onConfigLoaded. Every failure, whether in building the body, on the
 * network or in parsing, reaches onConfigFailed with code -1. One instance serves the whole
 * process and keeps only the application context, so it holds no activity alive.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;

import org.json.JSONException;

/**
 * Sends the bid requests to the ad server: the prices go out, the waterfall it builds comes back
 * as a position config.
 */
public class AdRequestController {
    private static final String AD_HOST = "https://commerce.adsdk.example/";
    /**
     * volatile so that a thread which sees the instance also sees it fully built, which the
     * unlocked first check in getInstance relies on.
     */
    private static volatile AdRequestController instance;
    private final Context context;

    private AdRequestController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdRequestController getInstance(Context context) {
        // The first caller's context creates the instance; contexts passed later are ignored.
        if (instance == null) {
            synchronized (AdRequestController.class) {
                if (instance == null) {
                    instance = new AdRequestController(context);
                }
            }
        }
        return instance;
    }

    public void execute(BidRequestBuilder request) {
        // The position id is appended to the path, so each position has its own bid address.
        String url = NetUrlBuilder.buildUrl(AD_HOST, "commerce_ad_service", "/api/ad/position/bid/" + request.positionId);
        try {
            NetRequest.requestBuilder(context).url(url).method(Request.Method.POST).json(request.toJson()).success(response -> {
                PositionConfigBean bean;
                try {
                    bean = JSON.parseObject(response.toString(), PositionConfigBean.class);
                } catch (Exception e) {
                    // A body that does not parse ends here with -1 and the exception's message,
                    // and onConfigLoaded is not called.
                    request.callback.onConfigFailed(-1, "瀑布流配置解析失败：" + e.getMessage());
                    return;
                }
                request.callback.onConfigLoaded(bean);
            }).fail(error -> request.callback.onConfigFailed(-1, String.valueOf(error))).build().request();
        } catch (JSONException e) {
            request.callback.onConfigFailed(-1, e.getMessage());
        }
    }
}
