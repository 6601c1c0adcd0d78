/*
 * Fetches one strategy config in three shapes from one path. The base path answers protobuf, /json
 * answers JSON and /file answers a file-list protobuf, each with the product id as a query
 * parameter. The protobuf forms go straight onto the Volley queue as a ProtoRequest, which parses
 * the body bytes with the message's parser; the JSON form goes through NetRequest's builder.
 * Callers pass Volley listeners and get either a parsed response or an error.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyFileProto;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.NetUrlBuilder;

import org.json.JSONObject;

/**
 * Asks the ad server for the product's eCPM tier strategy over Volley, in its three forms:
 * protobuf, JSON and file list.
 */
public class AutoStrategyRequester {

    private static final String AD_HOST = "https://commerce.adsdk.example/";
    private static final String PATH = "/api/ad/autoStrategy/config";

    /**
     * Kept as given and used for each request's queue or builder.
     */
    private final Context context;

    public AutoStrategyRequester(Context context) {
        this.context = context;
    }

    /**
     * form is appended to the path, so an empty form gives the protobuf path and "/json" or
     * "/file" gives the other forms. The product id is appended after the built URL as it is.
     */
    private String url(String form) {
        return NetUrlBuilder.buildUrl(AD_HOST, "commerce_ad_service", PATH + form)
                + "?prdId=" + AdConfigSwitch.getPrdId();
    }

    public void requestStrategy(Response.Listener<AdAutoStrategyProto.AdAutoStrategyResponse> listener,
                                Response.ErrorListener errorListener) {
        // Added to the queue directly, because the builder's success listener takes JSON and this
        // body must be read as bytes.
        NetRequest.queue(context).add(new ProtoRequest<>(url(""),
                AdAutoStrategyProto.AdAutoStrategyResponse.parser(), listener, errorListener));
    }

    public void requestJsonStrategy(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        NetRequest.requestBuilder(context).url(url("/json")).method(Request.Method.GET)
                .success(listener).fail(errorListener).build().request();
    }

    public void requestFileStrategy(Response.Listener<AdAutoStrategyFileProto.AdAutoStrategyFileResponse> listener,
                                    Response.ErrorListener errorListener) {
        // The same path as requestStrategy with /file appended, parsed as the file-list message.
        NetRequest.queue(context).add(new ProtoRequest<>(url("/file"),
                AdAutoStrategyFileProto.AdAutoStrategyFileResponse.parser(), listener, errorListener));
    }

    /**
     * A GET whose body is one protobuf message.
     */
    private static final class ProtoRequest<T> extends Request<T> {
        private final Parser<T> parser;
        private final Response.Listener<T> listener;

        ProtoRequest(String url, Parser<T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // Always a GET; Volley sends failures to errorListener.
            super(Method.GET, url, errorListener);
            this.parser = parser;
            this.listener = listener;
            // Caching is off, so every call reaches the server and no strategy is ever served from
            // the cache.
            setShouldCache(false);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The whole body must be one message of T; Volley attaches the cache headers to
                // the success.
                return Response.success(parser.parseFrom(response.data), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                // Bytes that are not a valid message become a ParseError, which Volley hands to
                // the error listener instead of the listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this with the parsed message on its delivery thread.
            listener.onResponse(response);
        }
    }
}
