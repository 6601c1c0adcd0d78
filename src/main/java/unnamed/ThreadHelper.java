/*
 * Both executors are created once, when the class loads. post and postDelayed queue work on the
 * main looper, while runInWorker hands it to a shared pool.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a pool of worker threads.
 */
public final class ThreadHelper {

    /**
     * Bound to the main looper, so posted tasks run on the UI thread in the order they were
     * posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes a new thread whenever none is idle and lets idle threads end, so the
     * thread count has no upper bound.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private ThreadHelper() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void runInWorker(Runnable task) {
        WORKERS.execute(task);
    }
}
