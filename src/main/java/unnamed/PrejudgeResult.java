/*
 * A plain data holder filled by the attribution request; isInvalid judges it only by whether a
 * channel is present.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 预判归因结果
 */
public class PrejudgeResult {
    /**
     * 200 on a network success; -1 no network, -2 privacy refused, 500 after the retry failed.
     */
    public int code;
    /** 归因渠道 */
    public String channel;
    /** 是否自然量 */
    public boolean natureChannel;
    public int attributionType;
    public boolean attributionSuccess;
    /** The custom controller's decision; null when no controller decided. */
    public Boolean logicNature;
    /** 设备激活时间 */
    public long activateTime;
    /** 归因获客创意 */
    public String acquisitionCreative;

    /** A result without a channel carries no attribution. */
    public boolean isInvalid() {
        // TextUtils.isEmpty treats null and the empty string alike, so both make the result
        // invalid.
        return TextUtils.isEmpty(channel);
    }
}
