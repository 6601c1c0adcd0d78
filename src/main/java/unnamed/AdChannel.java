/*
 * Base for ad channels, each covering a fixed set of AdSourceType kinds. load silently skips
 * pooled loaders and loaders of other kinds, reports through the callback when init has not yet
 * run, and otherwise posts the loader's load to the main looper, so it runs later even when called
 * on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.global.AdSourceType;

import java.util.Arrays;
import java.util.List;

/**
 * The ads of some kinds (AdSourceType): once initialised, the channel takes each loader of its
 * kinds that holds no ad yet and loads it on the main thread. Errors go to the callback, which
 * reports them under the channel's type.
 */
public abstract class AdChannel {
    private final List<AdSourceType> kinds;
    /**
     * Volatile, so init on one thread is seen by load on another.
     */
    private volatile boolean initialized;

    protected AdChannel(AdSourceType... kinds) {
        this.kinds = Arrays.asList(kinds);
    }

    /**
     * The type the channel's errors are reported under: the code of its first kind.
     */
    public int getType() {
        // A channel built with no kinds throws here.
        return kinds.get(0).getType();
    }

    public void init(Callback callback) {
        initialized = true;
    }

    public void load(AdLoader loader, Callback callback) {
        if (isPooled(loader) || !kinds.contains(loader.getAdSourceType())) {
            return;
        }
        if (!initialized) {
            callback.onError(getClass().getSimpleName() + "未初始化，代码位[" + loader.getPositionId() + "]没有加载");
            return;
        }
        new Handler(Looper.getMainLooper()).post(loader::load);
    }

    /**
     * True for a loader taken from a cache pool: it already holds its ad.
     */
    static boolean isPooled(AdLoader loader) {
        // Any one of the three pools is enough to count the loader as pooled.
        return loader.isHighEcpmPoolCache() || loader.isBottomAdPoolCache() || loader.isAdCodeSharePoolCache();
    }

    public interface Callback {
        void onError(String errorMsg);
    }
}
