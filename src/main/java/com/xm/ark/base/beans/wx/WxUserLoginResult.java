/*
 * Holder for the login answer's current IP and city. UserService fills it by parsing the response
 * JSON and caches it.
 */
package com.xm.ark.base.beans.wx;

/**
 * The user server's login answer.
 */
public class WxUserLoginResult {
    private String currentIp;
    private String currentCity;

    public String getCurrentIp() {
        return currentIp;
    }

    public void setCurrentIp(String currentIp) {
        this.currentIp = currentIp;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }
}
