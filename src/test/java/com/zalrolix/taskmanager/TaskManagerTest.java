/*
 * Robolectric tests of the task manager that enqueue, or store directly, a task that downloads and
 * caches an image. Each test first clears the process-wide instance and gets a fresh one. It then
 * polls the task's stored spec on the task executor, advancing the main looper between polls,
 * until the state counts as finished. The restart test seeds specs left RUNNING, one with a
 * non-UUID id and one with a UUID, and expects a new manager to run both to success.
 */
package com.zalrolix.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnoro.jallator.AppContext;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.common.MDResourceHelperTest;
import com.zalrolix.taskmanager.impl.model.TaskSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import nj.Data;
import nj.TaskInfo;
import oj.TaskManager;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private TaskManager taskManager;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton first makes getInstance below build a new manager rather than
        // return one left over from an earlier test.
        resetTaskManager();
        taskManager = TaskManager.getInstance(AppContext.getApplication());
    }

    @Test
    public void cacheTaskRunsAndItsStateIsKept() throws Exception {
        File file = MDResourceHelperTest.writePng(8, 8);
        String id = taskManager.enqueue(MDResourceHelper.DownloadAndCacheImageTask.class,
                new Data.Builder().put(file.getPath(), "url").build(), Collections.singleton("cache"), null);

        TaskSpec spec = awaitFinished(id);

        assertEquals(TaskInfo.SUCCEEDED, spec.getState());
        // A count of one means the task succeeded without being retried.
        assertEquals(1, spec.getRunAttemptCount());
        assertEquals(file.getPath(), spec.getInput().getString("url"));
        // Tag reads go through the task executor like every other database read in these tests.
        assertEquals(Collections.singletonList("cache"), onTaskThread(() -> taskManager.getDatabase().tagDao().getTagsForTaskSpecId(id)));
    }

    @Test
    public void cacheTaskWithoutUrlFails() throws Exception {
        // Data.EMPTY gives the task no "url" input; awaitFinished still returns because FAILED
        // counts as finished there, being at least SUCCEEDED.
        String id = taskManager.enqueue(MDResourceHelper.DownloadAndCacheImageTask.class, Data.EMPTY, Collections.emptySet(), null);

        assertEquals(TaskInfo.FAILED, awaitFinished(id).getState());
    }

    @Test
    public void unfinishedTasksOfAnyIdRunAgainAfterARestart() throws Exception {
        File file = MDResourceHelperTest.writePng(8, 8);
        // left running when the process ended: first a task keyed by a photo's guid (not a UUID), then one by a UUID
        String guidId = "photo-1", uuidId = java.util.UUID.randomUUID().toString();
        for (String id : new String[]{guidId, uuidId}) {
            TaskSpec spec = new TaskSpec(id, MDResourceHelper.DownloadAndCacheImageTask.class.getName(), new Data.Builder().put(file.getPath(), "url").build());
            spec.setState(TaskInfo.RUNNING);
            // Scheduled times 1 and 2 place the guid-keyed task before the UUID-keyed one.
            spec.setScheduledAt(id.equals(guidId) ? 1 : 2);
            // onTaskThread takes a Supplier, so the insert is wrapped in a lambda that returns
            // null.
            onTaskThread(() -> { taskManager.getDatabase().taskSpecDao().insertTaskSpec(spec); return null; });
        }

        // A fresh manager over the same app is what has to find the specs left RUNNING and run
        // them again.
        resetTaskManager();
        taskManager = TaskManager.getInstance(AppContext.getApplication());

        assertEquals(TaskInfo.SUCCEEDED, awaitFinished(guidId).getState());
        assertEquals(TaskInfo.SUCCEEDED, awaitFinished(uuidId).getState());
    }

    /** The task manager is one per process; each test starts with a fresh one over its own app. */
    public static void resetTaskManager() throws Exception {
        // Reflection sets the static field named "instance" to null, so the next getInstance
        // creates a new manager; renaming that field breaks this.
        java.lang.reflect.Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private TaskSpec awaitFinished(String id) throws Exception {
        // The poll gives up after 20 seconds; each round sleeps 20 ms and then lets the main
        // looper run 20 ms of queued work.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            TaskSpec spec = onTaskThread(() -> taskManager.getDatabase().taskSpecDao().getTaskSpec(id));
            // Any state at or above SUCCEEDED counts as finished, so this serves for both
            // SUCCEEDED and FAILED; a null spec means the row is not stored yet.
            if (spec != null && spec.getState() >= TaskInfo.SUCCEEDED) return spec;
            if (System.currentTimeMillis() > end) fail("task did not finish");
            Thread.sleep(20);
            // Glide hands its results over on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private <T> T onTaskThread(java.util.function.Supplier<T> read) throws Exception {
        // The read runs on the task executor while the test thread blocks on get; an exception in
        // the supplier comes back wrapped in an ExecutionException.
        return CompletableFuture.supplyAsync(read, taskManager.getExecutors().taskExecutor()).get();
    }
}
