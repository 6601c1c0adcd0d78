/*
 * Posts attribution requests to one service: each request body starts as a fresh JSON copy of the
 * SDK request header, gets its own extra fields, and goes through post, which
 * DeviceActivateNetController also uses. The prejudge request returns its reply to the caller's
 * listeners; the by-type prejudge and the behavior report pass no listeners, so their outcome is
 * not observed.
 */
package com.xm.ark.deviceActivate.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 归因服务：纯预判（oaid+ip+ua）、按业务类型预判与行为回传
 */
public class DevicePrejudgeNetController {

    private static final String HOST = "https://attribution.adsdk.example/";
    private static final String SERVICE = "adsdk_attribution_service";

    private final Context context;

    public DevicePrejudgeNetController(Context context) {
        // Keeps the application context so the controller does not hold on to a passed activity.
        this.context = context.getApplicationContext();
    }

    public void requestPrejudge(Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        try {
            // org.json's put removes the key for a null value, so without an http.agent property
            // the body has no ua field.
            post(context, "/api/attribution/prejudge",
                    body(context).put("ua", System.getProperty("http.agent")), success, fail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void requestPrejudgeByType(int type) {
        try {
            post(context, "/api/attribution/prejudge/type", body(context).put("type", type), null, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void reportBehavior(int type, String eventData) {
        try {
            post(context, "/api/attribution/behavior",
                    body(context).put("type", type).put("eventData", eventData), null, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's request header, which names the device, product and channel. */
    static JSONObject body(Context context) throws JSONException {
        // Parsed anew on each call, so the fields one request adds never leak into the next; a
        // header that isn't a JSON object throws JSONException.
        return new JSONObject(AdConfigSwitch.getRequestHeader(context));
    }

    static void post(Context context, String path, JSONObject body,
                     Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        NetRequest.requestBuilder(context)
                .url(NetUrlBuilder.buildUrl(HOST, SERVICE, path))
                .json(body)
                .method(Request.Method.POST)
                .success(success)
                .fail(fail)
                .build()
                .request();
    }
}
