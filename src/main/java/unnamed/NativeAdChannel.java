/*
 * Passes BANNER and INTERACTION to AdChannel's constructor, so this channel covers both source
 * types.
 */
package unnamed;

import com.xm.ark.adcore.global.AdSourceType;

/**
 * The channel of banner and interstitial ads, which the networks render as native views.
 */
public class NativeAdChannel extends AdChannel {
    public NativeAdChannel() {
        super(AdSourceType.BANNER, AdSourceType.INTERACTION);
    }
}
