package com.xm.ark.csjcore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

import unnamed.CsjBiddingAdLoader;

/**
 * 穿山甲广告源: a CsjBiddingAdLoader for each of its code positions.
 */
public class CSJSource extends AdSource {
    @Override
    public String getSourceType() {
        return "CSJ";
    }

    @Override
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        return new CsjBiddingAdLoader(context, this, item, adListener, params, tag);
    }
}
