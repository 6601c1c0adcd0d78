/*
 * Passes SPLASH to AdChannel's constructor as this channel's only source type.
 */
package unnamed;

import com.xm.ark.adcore.global.AdSourceType;

/**
 * The channel of splash ads.
 */
public class SplashAdChannel extends AdChannel {
    public SplashAdChannel() {
        super(AdSourceType.SPLASH);
    }
}
