/*
 * Stand-in for the business SDK's (com.relax.game, not served) request call: posts the request's
 * JSON to the business server and hands the reply to the callback on the main thread, as
 * {"code": HTTP status, "data": body text}, or {} when no reply came. The host is the setting
 * NetUrlBuilder.HOST_PROPERTY (system property "xm.ark.host"), which runs point at the server
 * stand-in.
 */
package com.relax.game.data.net;

import android.os.Handler;
import android.os.Looper;

import com.relax.game.data.callback.DataCallback;
import com.xm.ark.base.net.NetUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestNetData {

    private static final String HOST = "https://business.example/";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void postRequest(JSONObject params, DataCallback callback) {
        Request request = new Request.Builder()
                .url(NetUrlBuilder.buildUrl(HOST, "business_service", "/api/request"))
                .post(RequestBody.create(params.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.callback(new JSONObject()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply = new JSONObject();
                try (Response body = response) {
                    reply.put("code", body.code());
                    reply.put("data", body.body().string());
                } catch (JSONException e) {
                    // only for a non-finite number
                }
                main.post(() -> callback.callback(reply));
            }
        });
    }
}
