package com.meishu.sdk.core.loader;

/**
 * Stand-in for the error a Meishu ad platform answered with (an ad service, not served).
 */
public class AdPlatformError {
    private final String message;
    private final int code;

    public AdPlatformError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
