/*
 * Sends the product id, channel, app version code and current audit-mode flag as a JSON POST body,
 * and on success writes the raw response string into a key-value store under a fixed key. A single
 * process-wide instance is created lazily, and every getInstance call swaps in the newest params,
 * so refresh() uses the params from the most recent getInstance. A failed request is only logged
 * and leaves the stored value unchanged.
 */
package com.xm.ark.adcore.core;

import com.android.volley.Request;
import com.xm.ark.adcore.utils.common.KvStorage;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the SDK's global config from the ad server for the current params (product, channel,
 * version) and stores the answer where CacheConfigStore reads the global config.
 */
public final class ConfigRefresher {

    private static final String TAG = "xmscenesdk_CONFIG";
    private static final String HOST = "https://adsdk.example/";
    /**
     * Volatile, so the double-checked creation in getInstance never exposes an instance that is
     * only partly built.
     */
    private static volatile ConfigRefresher instance;

    private static final String GLOBAL_CONFIG_STORE = "CONFIG_GLOBAL_CONFIG";
    private static final String GLOBAL_CONFIG_NEW_KEY = "CONFIG_GLOBAL_CONFIG_NEW";

    private SceneAdParams params;

    private ConfigRefresher(SceneAdParams params) {
        this.params = params;
    }

    public static ConfigRefresher getInstance(SceneAdParams params) {
        if (instance == null) {
            synchronized (ConfigRefresher.class) {
                if (instance == null) {
                    instance = new ConfigRefresher(params);
                }
            }
        }
        // Replaced on every call, not only when the instance is created, so the last caller's
        // params win.
        instance.params = params;
        return instance;
    }

    public void refresh() {
        JSONObject body = new JSONObject();
        // A JSONException stops filling the body at that field, but the request is still sent with
        // the fields put before it.
        try {
            body.put("prdId", params.getPrdId());
            body.put("channel", AdConfigSwitch.getChannel());
            body.put("versionCode", params.getAppVersionCode());
            body.put("auditMode", AuditModeManager.getInstance().isAuditMode());
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        // Runs asynchronously; the stored string is the response unparsed, so it is checked only
        // when it is read.
        NetRequest.requestBuilder(AdConfigSwitch.getContext())
                .url(NetUrlBuilder.buildUrl(HOST, "adsdk_config_service", "/api/config/global"))
                .json(body)
                .method(Request.Method.POST)
                .success(response -> KvStorage.open(GLOBAL_CONFIG_STORE)
                        .encode(GLOBAL_CONFIG_NEW_KEY, response.toString()))
                .fail(error -> LogUtils.logw(TAG, "refresh failed: " + error))
                .build()
                .request();
    }
}
