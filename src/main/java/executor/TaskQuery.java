package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs work off the main thread, one task after another. */
public final class TaskQuery {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskQuery() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** A new pool of up to three threads, each stopping after keepAliveMillis without work. */
    public static ThreadPoolExecutor getNewThreadPoolExecutor(int keepAliveMillis) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
