/*
 * Holds a relative service path whose funid and appid query values are fixed.
 */
package com.xm.ark.adcore.global;

public interface FrontendUrls {

    interface CommonUrls {
        String commonServiceUrl = "scenead_frontend_service/common?funid=2&appid=1";
    }

}
