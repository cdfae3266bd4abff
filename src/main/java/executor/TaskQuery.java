package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread, one task after another. */
public final class TaskQuery {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskQuery() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
