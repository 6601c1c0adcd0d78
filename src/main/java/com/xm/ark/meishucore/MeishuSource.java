/*
 * Ignores the position's ad type, unlike CSJSource, and passes itself as the loader's source; the
 * type name Meishu matches CheckShowDebug's entry used by the source filter.
 */
package com.xm.ark.meishucore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

import unnamed.MeishuBannerAd;

/**
 * 美数广告源: a MeishuBannerAd for each of its code positions.
 */
public class MeishuSource extends AdSource {
    @Override
    public String getSourceType() {
        return "Meishu";
    }

    @Override
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        return new MeishuBannerAd(context, this, item, adListener, params, tag);
    }
}
