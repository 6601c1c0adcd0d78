/*
 * Sends the device-activation attribution request through DevicePrejudgeNetController's shared
 * post, with the SDK request header alone as the body; the reply and any error go to the caller's
 * listeners.
 */
package com.xm.ark.deviceActivate.controller;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 归因服务：首次归因与设备激活归因
 */
public class DeviceActivateNetController {

    private final Context context;

    public DeviceActivateNetController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestActivate(Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        try {
            DevicePrejudgeNetController.post(context, "/api/attribution/activate",
                    DevicePrejudgeNetController.body(context), success, fail);
        } catch (JSONException e) {
            // Only building the body throws this, when the header is not a JSON object.
            throw new IllegalStateException(e);
        }
    }
}
