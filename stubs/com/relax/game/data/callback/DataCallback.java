/*
 * Stand-in for the business SDK's (com.relax.game, not served) request callback.
 */
package com.relax.game.data.callback;

import org.json.JSONObject;

public interface DataCallback {
    void callback(JSONObject json);
}
