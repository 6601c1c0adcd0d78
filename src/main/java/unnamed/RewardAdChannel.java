/*
 * Passes REWARD_VIDEO and FULL_VIDEO to AdChannel's constructor, so this channel covers both
 * types.
 */
package unnamed;

import com.xm.ark.adcore.global.AdSourceType;

/**
 * The channel of reward and full-screen videos.
 */
public class RewardAdChannel extends AdChannel {
    public RewardAdChannel() {
        super(AdSourceType.REWARD_VIDEO, AdSourceType.FULL_VIDEO);
    }
}
