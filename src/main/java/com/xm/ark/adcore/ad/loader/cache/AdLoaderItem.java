/*
 * The holder type that pools store; adLoader and loader always reference the same AdLoader.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * A pool's holder as NormalAdPool names it: adLoader is the holder's loader.
 */
public class AdLoaderItem extends AdLoaderHolder {
    public final AdLoader adLoader;

    public AdLoaderItem(AdLoader loader) {
        super(loader);
        adLoader = loader;
    }
}
