/*
 * Passes FEED to AdChannel's constructor as this channel's only source type.
 */
package unnamed;

import com.xm.ark.adcore.global.AdSourceType;

/**
 * The channel of feed ads.
 */
public class FeedAdChannel extends AdChannel {
    public FeedAdChannel() {
        super(AdSourceType.FEED);
    }
}
