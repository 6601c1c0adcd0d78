/*
 * Gives AdSource.get a fallback source. Every loader it makes records a load failure naming the
 * type that was asked for, then passes on to the next loader. A show on one of these loaders
 * reports error -1.
 */
package com.xm.ark.adcore.ad.source;

import android.app.Activity;
import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * Stands for a platform that no source is registered for. Its loaders fail at once, so the
 * waterfall goes on to the next code position.
 */
public class EmptyAdSource extends AdSource {
    private final String missingType;

    public EmptyAdSource(String missingType) {
        this.missingType = missingType;
    }

    @Override
    public String getSourceType() {
        // Always "EMPTY" rather than the missing type, so the missing type only appears in the
        // error messages.
        return "EMPTY";
    }

    @Override
    public AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                 IAdListener adListener, AdWorkerParams params, String tag) {
        return new AdLoader(context, this, item, adListener, params, tag) {
            @Override
            protected void loadAfterInit() {
                loadFailStat("没有注册广告源：" + missingType);
                // The failure stat is recorded first, then control passes to the next code
                // position.
                loadNext();
            }

            @Override
            protected void doShow(Activity activity) {
                notifyShowError(-1, "没有注册广告源：" + missingType);
            }
        };
    }
}
