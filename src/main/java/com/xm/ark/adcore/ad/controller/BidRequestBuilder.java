/*
 * Holds the fields of one bid request and writes them as the JSON body that
 * AdRequestController.execute posts; execute also reads positionId for the path and callback for
 * the answer. Each with-method sets one field and returns the same object, so calls chain in any
 * order, and build returns that object unchanged without checks. Fields that are never set keep
 * Java defaults: null objects and zero numbers.
 */
package com.xm.ark.adcore.ad.controller;

import com.xm.ark.adcore.ad.listener.BidRequestCallback;
import com.xm.ark.adcore.core.AdWorkerParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A request for the waterfall of a real-time bid: the position, the load's session, the bid
 * prices of the platforms, and the callback that takes the answer.
 */
public class BidRequestBuilder {
    /**
     * Package-private, so AdRequestController in the same package reads these fields directly.
     */
    String positionId;
    AdWorkerParams params;
    String sessionId;
    /**
     * An unset wait, minimum price or layer is sent as 0.
     */
    long maxWaitMs;
    long minPrice;
    int layer;
    Map<String, Double> ecpm;
    BidRequestCallback callback;

    public static BidRequestBuilder builder() {
        return new BidRequestBuilder();
    }

    public BidRequestBuilder withPositionId(String positionId) {
        this.positionId = positionId;
        return this;
    }

    public BidRequestBuilder withParams(AdWorkerParams params) {
        this.params = params;
        return this;
    }

    public BidRequestBuilder withSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public BidRequestBuilder withMaxWaitMs(long maxWaitMs) {
        this.maxWaitMs = maxWaitMs;
        return this;
    }

    public BidRequestBuilder withMinPrice(long minPrice) {
        this.minPrice = minPrice;
        return this;
    }

    public BidRequestBuilder withLayer(int layer) {
        this.layer = layer;
        return this;
    }

    public BidRequestBuilder withEcpm(Map<String, Double> ecpm) {
        this.ecpm = ecpm;
        return this;
    }

    public BidRequestBuilder withCallback(BidRequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public BidRequestBuilder build() {
        return this;
    }

    /**
     * The request body.
     */
    JSONObject toJson() throws JSONException {
        JSONObject body = new JSONObject();
        // put with a null value leaves the key out, so an unset position, session or scene is
        // absent from the body rather than sent as null.
        body.put("positionId", positionId);
        body.put("sessionId", sessionId);
        // The scene comes from params only when params were set.
        body.put("scene", params != null ? params.getAdScene() : null);
        body.put("maxWaitMs", maxWaitMs);
        body.put("minPrice", minPrice);
        body.put("layer", layer);
        // The platform prices become a nested object keyed as in the map: a single entry with 12.5
        // gives an ecpm object holding that key with 12.5.
        body.put("ecpm", new JSONObject(ecpm));
        return body;
    }
}
