/*
 * Extends the prejudge result with activation attribution: its own status code and type, the
 * user's attribution time, and the business types allowed to report back.
 */
package unnamed;

import java.util.List;

/**
 * 首次归因与设备激活归因结果
 */
public class AttributionResult extends PrejudgeResult {
    /**
     * 200 on a network success; -1 no network, -2 privacy refused, 500 after the retry failed.
     */
    public int activateCode;
    /** 激活归因类型，交给审核模式 */
    public int activateType;
    public UserAttributionTime userAttributionTime;
    /** 允许回传的业务类型 code；为空时不限 */
    public List<String> behaviorTypes;

    public static class UserAttributionTime {
        public long timestamp;
    }
}
