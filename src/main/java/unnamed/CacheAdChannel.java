/*
 * A singleton channel built with OTHER as its type. Its load only reports an error, and only for a
 * pooled loader that has expired.
 */
package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * The ads held in the cache pools, of every kind: they need no load, but one that waited past its
 * expiry is an error.
 */
public class CacheAdChannel extends AdChannel {

    /**
     * Lazy holder: the JVM builds the instance once, when InstanceHolder is first loaded by this
     * call.
     */
    public static CacheAdChannel getInstance() {
        return InstanceHolder.instance;
    }

    private CacheAdChannel() {
        super(AdSourceType.OTHER);
    }

    private static class InstanceHolder {
        private static final CacheAdChannel instance = new CacheAdChannel();
    }

    @Override
    public void load(AdLoader loader, Callback callback) {
        // A loader that is not pooled, or is pooled and still fresh, gets no callback here at all.
        if (isPooled(loader) && loader.isExpired()) {
            callback.onError("缓存的代码位[" + loader.getPositionId() + "]已过期");
        }
    }
}
