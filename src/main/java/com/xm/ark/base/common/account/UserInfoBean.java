/*
 * Mutable holder of two coin counts, filled by fastjson from the server's JSON. Both stay 0 when
 * the field is absent.
 */
package com.xm.ark.base.common.account;

/**
 * The user's coins, as the user server answers them.
 */
public class UserInfoBean {
    private int userCoin;
    private int awardCoin;

    public int getUserCoin() {
        return userCoin;
    }

    public void setUserCoin(int userCoin) {
        this.userCoin = userCoin;
    }

    public int getAwardCoin() {
        return awardCoin;
    }

    public void setAwardCoin(int awardCoin) {
        this.awardCoin = awardCoin;
    }
}
