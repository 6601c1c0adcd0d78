/*
 * The caller must implement both methods, since either may be called: one with the built position
 * config, the other with an error code and message.
 */
package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * The answer to a bid request: the waterfall the server built from the prices, or a failure.
 */
public interface BidRequestCallback {
    void onConfigLoaded(PositionConfigBean bean);

    void onConfigFailed(int code, String message);
}
