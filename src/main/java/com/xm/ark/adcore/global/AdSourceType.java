/*
 * Enumerates ad formats, each pairing an int type code with a display description; ERROR carries
 * -1, OTHER 0, and the rest count upward from 1 to 8.
 */
package com.xm.ark.adcore.global;

public enum AdSourceType {
    ERROR(-1, "ERROR"),
    OTHER(0, "other"),
    REWARD_VIDEO(1, "机历视频"),
    FULL_VIDEO(2, "全屏视频"),
    FEED(3, "信息流"),
    INTERACTION(4, "插屏"),
    SPLASH(5, "开屏"),
    BANNER(6, "banner"),
    NOTIFICATION(7, "通知栏"),
    STREAM(8, "贴片");

    private final int type;
    private final String desc;

    AdSourceType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }
}
