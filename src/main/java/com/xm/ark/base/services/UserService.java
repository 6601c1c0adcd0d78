/*
 * Every call goes through post, which adds deviceId and prdId to the JSON body, builds the
 * user-server URL through NetUrlBuilder and sends a POST with NetRequest. Successful answers are
 * parsed into beans with fastjson. The login result is cached in a volatile field, and user info
 * and coin answers are also posted to the default EventBus as AccountEvents before the caller's
 * listener is invoked. Every failure is logged and then passed to the caller's error listener, if
 * there is one.
 */
package com.xm.ark.base.services;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.account.AccountEvent;
import com.xm.ark.base.common.account.UserInfoBean;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;
import com.xm.ark.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceStore;

/**
 * The user and coin service over the user server. Coin answers are posted on the EventBus as
 * AccountEvents (12 for an added coin, 22 for a subtracted one, 2 for user info).
 */
public class UserService implements IUserService {

    private static final String TAG = "xmscenesdk_USER";
    private static final String HOST = "https://user.adsdk.example/";

    private final Context context;
    private final PreferenceStore store;
    /**
     * Null until loginByAdHead succeeds; volatile so that a reader on any thread sees the latest
     * parsed login.
     */
    private volatile WxUserLoginResult wxUserInfo;

    public UserService(Context context) {
        // Keeps only the application context, so holding this service does not hold an activity.
        this.context = context.getApplicationContext();
        this.store = new PreferenceStore(context, "scenesdk_user");
    }

    @Override
    public WxUserLoginResult getWxUserInfo() {
        return wxUserInfo;
    }

    @Override
    public void loginByAdHead(Response.Listener<WxUserLoginResult> listener,
                              Response.ErrorListener errorListener) {
        post("/api/user/loginByAdHead", new JSONObject(), response -> {
            // Cached before the listener runs, so getWxUserInfo already returns it inside the
            // callback.
            wxUserInfo = JSON.parseObject(response.toString(), WxUserLoginResult.class);
            if (listener != null) {
                listener.onResponse(wxUserInfo);
            }
        }, errorListener);
    }

    @Override
    public void getUserInfoFromNet(Response.Listener<UserInfoBean> listener) {
        // No error listener is passed to post, so a failure is only logged.
        post("/api/user/info", new JSONObject(), response -> {
            UserInfoBean info = JSON.parseObject(response.toString(), UserInfoBean.class);
            EventBus.getDefault().post(new AccountEvent(2, info));
            if (listener != null) {
                listener.onResponse(info);
            }
        }, null);
    }

    @Override
    public void addCoin(int coinType, int num, String memo, Response.Listener<UserInfoBean> listener) {
        post("/api/coin/add", coinBody(coinType, num, memo), response -> {
            UserInfoBean info = JSON.parseObject(response.toString(), UserInfoBean.class);
            // Code 12 carries the bean exactly as the server returned it after the add.
            EventBus.getDefault().post(new AccountEvent(12, info));
            if (listener != null) {
                listener.onResponse(info);
            }
        }, null);
    }

    @Override
    public void subtractCoin(int coinType, int num, String memo) {
        // Same flow as addCoin, but with no listener; callers see the answer only as a code 22
        // event.
        post("/api/coin/subtract", coinBody(coinType, num, memo), response -> EventBus.getDefault()
                .post(new AccountEvent(22, JSON.parseObject(response.toString(), UserInfoBean.class))), null);
    }

    @Override
    public void saveUserSecondAttributionTime(long timestamp) {
        // Stored only locally in the scenesdk_user preferences and never sent to the server.
        store.putLong("user_second_attribution_time", timestamp);
    }

    private JSONObject coinBody(int coinType, int num, String memo) {
        JSONObject body = new JSONObject();
        try {
            body.put("coinType", coinType);
            // The amount is sent under the key coin, not num.
            body.put("coin", num);
            body.put("memo", memo);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        return body;
    }

    private void post(String path, JSONObject body, Response.Listener<JSONObject> success,
                      Response.ErrorListener fail) {
        try {
            // Added to every body, including the coin body built by the caller, so post modifies
            // the object it is given.
            body.put("deviceId", AdConfigSwitch.getDeviceId(context));
            body.put("prdId", AdConfigSwitch.getPrdId());
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        NetRequest.requestBuilder(context)
                .url(NetUrlBuilder.buildUrl(HOST, "user_service", path))
                .json(body)
                .method(Request.Method.POST)
                .success(success)
                .fail(error -> {
                    // Logged for every failure, even when the caller passed no error listener.
                    LogUtils.logw(TAG, path + " failed: " + error);
                    if (fail != null) {
                        fail.onErrorResponse(error);
                    }
                })
                .build()
                .request();
    }
}
