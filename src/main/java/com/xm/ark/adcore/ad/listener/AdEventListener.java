package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.core.IAdListener2;

/**
 * The listener an AdWorker hands all of an ad's events to.
 */
public interface AdEventListener extends IAdListener2 {
}
