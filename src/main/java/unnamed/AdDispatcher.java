package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * Hands the SDK's init and its loaders to the ad channels.
 */
public interface AdDispatcher {
    /**
     * Initialises every channel.
     */
    void initAll();

    /**
     * Hands the loader to every channel; the channels of its kind take it.
     */
    void load(AdLoader loader);
}
