/*
 * Value pair of entrance and id. The no-argument constructor leaves both null, and with no setters
 * a path cannot change once built.
 */
package com.xm.ark.base.common.ad;

/**
 * Where in the app an ad or web page is opened from: the activity entrance and the activity id.
 */
public class SceneAdPath {
    private String activityEntrance;
    private String activityId;

    public SceneAdPath() {
    }

    public SceneAdPath(String activityEntrance, String activityId) {
        this.activityEntrance = activityEntrance;
        this.activityId = activityId;
    }

    public String getActivityEntrance() {
        return activityEntrance;
    }

    public String getActivityId() {
        return activityId;
    }
}
