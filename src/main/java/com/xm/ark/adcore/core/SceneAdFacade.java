/*
 * Callbacks the host app implements so that account changes reach it: coin totals, awards, clears,
 * refreshed user info and named actions.
 */
package com.xm.ark.adcore.core;

import com.xm.ark.base.common.account.UserInfoBean;

/**
 * What the host app hears of account events (see UserCoinFacade).
 */
public interface SceneAdFacade {
    void onCoinCleared();

    void onUserInfo(UserInfoBean userInfo);

    void handleMessage(String action);

    void addAwardCoin(int awardCoin);

    void setUserCoin(int userCoin);

    void onUserInfoUpdated();
}
