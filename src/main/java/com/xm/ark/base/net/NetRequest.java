/*
 * Builder-made wrapper around a Volley JsonObjectRequest. requestBuilder collects the url, body,
 * method and two listeners, and build captures the builder. request maps the method, wraps the
 * listeners so that a missing one is ignored, and adds the request to a single queue shared by the
 * whole process.
 */
package com.xm.ark.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * A JSON request over Volley, built with {@link #requestBuilder(Context)}. Method 1 is POST and
 * 0 is GET; the answer reaches the success or fail listener on the main thread.
 */
public class NetRequest {

    /**
     * Created lazily on first use and kept for the life of the process. The synchronized accessor
     * stops two threads from each making a queue.
     */
    private static RequestQueue queue;

    private final Context context;
    private final Builder builder;

    private NetRequest(Builder builder) {
        this.context = builder.context;
        this.builder = builder;
    }

    public static Builder requestBuilder(Context context) {
        return new Builder(context);
    }

    public static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            // The application context keeps the queue from holding an activity alive.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public void request() {
        // Only 1 maps to POST; every other value, including 2 or -1, becomes GET.
        int method = builder.method == 1 ? Request.Method.POST : Request.Method.GET;
        JsonObjectRequest request = new JsonObjectRequest(method, builder.url, builder.json,
                response -> {
                    if (builder.success != null) {
                        builder.success.onResponse(response);
                    }
                },
                error -> {
                    if (builder.fail != null) {
                        builder.fail.onErrorResponse(error);
                    }
                });
        // Caching is off, so every call reaches the server.
        request.setShouldCache(false);
        queue(context).add(request);
    }

    public static class Builder {
        private final Context context;
        private String url;
        private JSONObject json;
        /**
         * Requests are POST unless method() sets otherwise.
         */
        private int method = 1;
        private Response.Listener<JSONObject> success;
        private Response.ErrorListener fail;

        Builder(Context context) {
            this.context = context;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder json(JSONObject json) {
            this.json = json;
            return this;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder success(Response.Listener<JSONObject> success) {
            this.success = success;
            return this;
        }

        public Builder fail(Response.ErrorListener fail) {
            this.fail = fail;
            return this;
        }

        /**
         * The builder itself is kept, so setter calls made after build still change what request
         * sends.
         */
        public NetRequest build() {
            return new NetRequest(this);
        }
    }
}
