/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread that the
 * whole process shares through a lazily created holder singleton.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程任务执行器
 */
public class AdExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AdExecutor getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final AdExecutor instance = new AdExecutor();
    }

    /**
     * Static shortcut onto the same shared queue that enqueue uses.
     */
    public static void execute(Runnable task) {
        getInstance().enqueue(task);
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
