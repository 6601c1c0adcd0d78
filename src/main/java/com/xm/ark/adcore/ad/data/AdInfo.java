/*
 * An immutable description of one ad: its source type, title and description. AdLoader.getAdInfo
 * builds a new one on every call, so an instance already handed out does not change when the
 * loader's statistics change later.
 */
package com.xm.ark.adcore.ad.data;

import com.xm.ark.adcore.global.AdSourceType;

/**
 * What is known of a loaded ad: its display type, title and description.
 */
public class AdInfo {
    /**
     * The constructor does no null check, so each getter returns exactly what was passed in, null
     * included.
     */
    private final AdSourceType sourceType;
    private final String title;
    private final String description;

    public AdInfo(AdSourceType sourceType, String title, String description) {
        this.sourceType = sourceType;
        this.title = title;
        this.description = description;
    }

    public AdSourceType getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
