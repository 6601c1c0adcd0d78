/*
 * Connects the CSJ network to the AdSource framework, which asks it for one loader per code
 * position. It decides by mapping the position's ad type through AdSourceTypeMapper under its own
 * source type.
 */
package com.xm.ark.csjcore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdSourceTypeMapper;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

import unnamed.CsjBiddingAdLoader;
import unnamed.CsjFullScreenAdLoader;

/**
 * 穿山甲广告源: a CsjFullScreenAdLoader for a reward video, full-screen video or interstitial code
 * position, a CsjBiddingAdLoader for any other.
 */
public class CSJSource extends AdSource {
    @Override
    public String getSourceType() {
        // Also the key into AdSourceTypeMapper and the name listed in CheckShowDebug and the
        // source filter, so these must stay equal.
        return "CSJ";
    }

    @Override
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        AdSourceType type = AdSourceTypeMapper.sourceTypeMap.get(getSourceType()).get(item.getAdType());
        // Any other mapped type, or one the mapper doesn't list, falls through to the bidding
        // loader.
        if (type == AdSourceType.REWARD_VIDEO || type == AdSourceType.FULL_VIDEO || type == AdSourceType.INTERACTION) {
            return new CsjFullScreenAdLoader(context, this, item, adListener, params, tag);
        }
        return new CsjBiddingAdLoader(context, this, item, adListener, params, tag);
    }
}
