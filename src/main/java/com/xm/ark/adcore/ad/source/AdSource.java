/*
 * Holds a process-wide registry of ad network sources, keyed by their source type. register fills
 * it, and get hands back the registered source. When there is none, or the debug tools intercept
 * the type, get returns a fresh EmptyAdSource, so callers never receive null.
 */
package com.xm.ark.adcore.ad.source;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.debug.ADSourceInterceptDebug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ad network: it makes the loaders for the code positions that name its source type. Each
 * network registers its source once; AdWorker finds it by the adPlatform of a config item.
 */
public abstract class AdSource {
    /**
     * A concurrent map, so registration and lookup may happen on different threads. A null source
     * type fails in register.
     */
    private static final Map<String, AdSource> SOURCES = new ConcurrentHashMap<>();

    /**
     * Registers the source under its source type, replacing one registered before.
     */
    public static void register(AdSource source) {
        SOURCES.put(source.getSourceType(), source);
    }

    /**
     * The source registered for the type, or an EmptyAdSource whose loaders fail; so too for a
     * type filtered out in the debug tools.
     */
    public static AdSource get(String sourceType) {
        AdSource source = sourceType != null ? SOURCES.get(sourceType) : null;
        // A new EmptyAdSource is built on each miss, carrying the requested type for its error
        // messages.
        return source != null && !ADSourceInterceptDebug.isIntercepted(sourceType) ? source : new EmptyAdSource(sourceType);
    }

    /**
     * The platform name that config items and AdSourceTypeMapper use, such as "CSJ" or "baidu".
     */
    public abstract String getSourceType();

    /**
     * Makes the loader of one code position. The loader reports its events to adListener.
     */
    public abstract AdLoader createLoader(Context context, PositionConfigBean.PositionConfigItem item,
                                          IAdListener adListener, AdWorkerParams params, String tag);
}
