/*
 * Passes STREAM to AdChannel's constructor as the one source type of this channel.
 */
package unnamed;

import com.xm.ark.adcore.global.AdSourceType;

/**
 * The channel of draw (in-stream) video ads.
 */
public class DrawAdChannel extends AdChannel {
    public DrawAdChannel() {
        super(AdSourceType.STREAM);
    }
}
