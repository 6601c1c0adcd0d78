/*
 * Lets a loader unit report its outcome; LoadContext implements it to fill the load or move on.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * Takes the result of a loader unit: the ad that fills its layer, or the layer's failure.
 */
public interface AdLoaderListener {
    void onUnitLoaded(AdLoader best);

    void onUnitFailed(AdLoaderContext unit);
}
