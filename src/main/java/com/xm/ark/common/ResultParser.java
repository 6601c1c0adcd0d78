/*
 * Copies the attribution server's reply fields into result objects: fill sets the fields both
 * result types share, and parseAttributionResult adds the activation-only ones on top. Missing
 * fields take defaults instead of failing: 0 for numbers and false for flags, except
 * natureChannel, which defaults to true.
 */
package com.xm.ark.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.AttributionResult;
import unnamed.PrejudgeResult;

/**
 * 解析归因服务端的应答
 */
public class ResultParser {

    public static PrejudgeResult parsePrejudgeResult(JSONObject json) {
        return fill(new PrejudgeResult(), json);
    }

    public static AttributionResult parseAttributionResult(JSONObject json) {
        AttributionResult result = fill(new AttributionResult(), json);
        result.activateType = json.optInt("activateType");
        JSONObject time = json.optJSONObject("userAttributionTime");
        if (time != null) {
            result.userAttributionTime = new AttributionResult.UserAttributionTime();
            result.userAttributionTime.timestamp = time.optLong("timestamp");
        }
        // An absent array leaves behaviorTypes untouched; an empty one gives an empty list.
        JSONArray types = json.optJSONArray("behaviorTypes");
        if (types != null) {
            result.behaviorTypes = new ArrayList<>();
            for (int i = 0; i < types.length(); i++) {
                result.behaviorTypes.add(types.optString(i));
            }
        }
        return result;
    }

    /**
     * Generic so that one copy step serves AttributionResult as well, which the bound shows is a
     * PrejudgeResult; it returns the object it was given.
     */
    private static <T extends PrejudgeResult> T fill(T result, JSONObject json) {
        result.channel = json.optString("activityChannel", null);
        result.natureChannel = json.optBoolean("isNatureChannel", true);
        result.attributionType = json.optInt("attributionType");
        result.attributionSuccess = json.optBoolean("isAttributionSuccess");
        result.activateTime = json.optLong("activateTime");
        result.acquisitionCreative = json.optString("acquisitionCreative", null);
        return result;
    }
}
