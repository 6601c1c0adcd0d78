/*
 * Shared base of the CSJ loaders: builds the AdSlot from the code position id and makes each
 * subclass supply a bidding token and an unsupported-load path. Unless a subclass overrides
 * loadAfterInit, every load goes straight to loadUnsupported.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * 穿山甲广告基础类: the code position's AdSlot, and the token that a server-side bid sends for
 * it. A loader whose ad type this CSJ version no longer has fails its load through loadUnsupported.
 */
abstract class BaseCsjAdLoader extends AdLoader {

    public BaseCsjAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                           IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }

    /**
     * Only the code id is set, and a new slot is built on every call.
     */
    protected AdSlot createAdSlot() {
        return new AdSlot.Builder().setCodeId(positionId).build();
    }

    /**
     * The token a server-side bid sends to CSJ for this code position.
     */
    protected abstract String getBiddingToken();

    /**
     * Ends the load of an ad type that this CSJ version no longer has.
     */
    protected abstract void loadUnsupported();

    /**
     * The default load ends in loadUnsupported; a subclass whose ad type CSJ still has overrides
     * this method, as CsjFullScreenAdLoader does.
     */
    @Override
    protected void loadAfterInit() {
        loadUnsupported();
    }
}
