/*
 * CSJ loader variant used for bidding. It only supplies a bidding token built from the inherited
 * ad slot, and it reports any direct load as unsupported before passing control to the next
 * source.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

public class CsjBiddingAdLoader extends BaseCsjAdLoader {
    public CsjBiddingAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }

    @Override
    protected String getBiddingToken() {
        return TTAdSdk.getAdManager().getBiddingToken(createAdSlot(), true, 2);
    }

    @Override
    protected void loadUnsupported() {
        // The failure is recorded first, and then loadNext hands over to the next source.
        loadFailStat("该广告类型已不支持，且于CSJ版本[4.9.0.8]完全删除,请检查服务器配置");
        loadNext();
    }

    @Override
    protected void doShow(Activity activity) {
        //不支持
    }
}
