/*
 * Ad source for the "baidu" type. Every code position of it is served by a new BaiduSplashLoader,
 * whatever its config item contains.
 */
package com.xm.ark.baiducore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

import unnamed.BaiduSplashLoader;

/**
 * 百度广告源: a BaiduSplashLoader for each of its code positions.
 */
public class baiduSource extends AdSource {
    @Override
    public String getSourceType() {
        return "baidu";
    }

    @Override
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        // Builds a fresh loader on every call, passing this source along with the caller's
        // listener, params and tag unchanged.
        return new BaiduSplashLoader(context, this, item, adListener, params, tag);
    }
}
