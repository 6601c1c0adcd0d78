/*
 * Base of the Meishu loaders, adding one check: canLoad ties loading to whether the ad listener is
 * still set.
 */
package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * 美数广告基础类
 */
abstract class BaseMeishuAdLoader extends AdLoader {

    public BaseMeishuAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                              IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }

    /**
     * False once the loader is destroyed: it then loads nothing and reports nothing.
     */
    protected boolean canLoad() {
        // The listener doubles as the liveness flag, so this turns false once adListener becomes
        // null.
        return adListener != null;
    }
}
