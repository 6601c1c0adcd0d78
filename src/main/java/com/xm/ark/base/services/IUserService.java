/*
 * Contract that UserService implements: a cached login result, network calls that answer through
 * Volley listeners, coin changes, and storage of the second-attribution timestamp.
 */
package com.xm.ark.base.services;

import com.android.volley.Response;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.common.account.UserInfoBean;

/**
 * The user and coin service.
 */
public interface IUserService {
    WxUserLoginResult getWxUserInfo();

    void loginByAdHead(Response.Listener<WxUserLoginResult> listener, Response.ErrorListener errorListener);

    void getUserInfoFromNet(Response.Listener<UserInfoBean> listener);

    void addCoin(int coinType, int num, String memo, Response.Listener<UserInfoBean> listener);

    /**
     * Takes no listener, so the implementation reports the result only through an event.
     */
    void subtractCoin(int coinType, int num, String memo);

    void saveUserSecondAttributionTime(long timestamp);
}
