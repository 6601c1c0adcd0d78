/*
 * Holds only the code id; no other slot setting exists here.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for CSJ's ad request slot (an ad service, not served): the code position asked for.
 */
public class AdSlot {
    private final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
