/*
 * Exercises DownloadTaskManager uploads end to end against a BackendServer started for each test.
 * queuePhoto writes bytes to a cache file and queues an UploadPhoto, and awaitFinished reads the
 * task back from the task database until it ends. The tests then compare the task state and output
 * with what the server stored or received. UploadApi.setRefusing makes the server turn uploads
 * down, and because the uploadPhotos list is static, setUp clears it; both helpers are
 * package-private so UploadProgressActivityTest can reuse them.
 */
package com.zalrolix.fplib.upload.imageupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnoro.jallator.AppContext;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.taskmanager.TaskManagerTest;
import com.zalrolix.taskmanager.impl.model.TaskSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import api.ApiClientHolder;
import backend.BackendServer;
import backend.UploadApi;
import dd.DownloadTaskManager;
import dd.UploadPhoto;
import nj.TaskInfo;
import oj.TaskManager;
import tracking.Analytics;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.startForApp();
        TaskManagerTest.resetTaskManager();
        DownloadTaskManager.uploadPhotos.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void queuedPhotoIsUploadedAndItsTaskSucceeds() throws Exception {
        // 150,000 bytes from a fixed seed, so the content is the same on every run and can be
        // compared byte for byte with the stored file.
        byte[] bytes = new byte[150_000];
        new Random(4).nextBytes(bytes);
        UploadPhoto photo = queuePhoto("p1", bytes);

        TaskSpec spec = awaitFinished(photo.taskId);

        assertEquals(TaskInfo.SUCCEEDED, spec.getState());
        // The result output is the server's JSON reply, which names the stored file under
        // file.name.
        JSONObject reply = new JSONObject(spec.getOutput().getString("result"));
        assertEquals("p1", reply.getString("photoID"));
        File stored = UploadApi.folder(server).resolve(reply.getJSONObject("file").getString("name")).toFile();
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
        // The first request the server saw carries the item id that queuePhoto built from the
        // photo id.
        assertEquals("item-p1", server.received.get(0).param("itemID"));
    }

    @Test
    public void refusedUploadFailsTheTaskAndIsRecorded() throws Exception {
        UploadApi.setRefusing(server, true);
        UploadPhoto photo = queuePhoto("p2", new byte[]{1, 2, 3});

        assertEquals(TaskInfo.FAILED, awaitFinished(photo.taskId).getState());
        // A refused upload records an UploadFailedEvent naming the photo.
        assertTrue(Analytics.getEvents().contains("UploadFailedEvent(photoId=p2)"));
    }

    @Test
    public void missingFileFailsWithTheExceptionAndSendsNothing() throws Exception {
        // The path does not exist; the test expects the task to fail with nothing sent to the
        // server.
        UploadPhoto photo = new UploadPhoto("normal", "c1", "i1", "p3", "/no/such/file.jpg", null, null, null,
                Source.Local, 0L, ApiClientHolder.SourceType.OldAPI_Normal);
        DownloadTaskManager.addTask(AppContext.getApplication(), photo);

        TaskSpec spec = awaitFinished(photo.taskId);

        assertEquals(TaskInfo.FAILED, spec.getState());
        assertTrue(spec.getOutput().getString("Exception").contains("FileNotFoundException"));
        assertTrue(server.received.isEmpty());
    }

    /**
     * Writes the bytes to <id>.jpg in the cache dir and queues them in cart cart-1 as item
     * item-<id>. The returned photo's taskId is the key awaitFinished looks up.
     */
    static UploadPhoto queuePhoto(String id, byte[] bytes) throws Exception {
        File file = new File(AppContext.getApplication().getCacheDir(), id + ".jpg");
        Files.write(file.toPath(), bytes);
        UploadPhoto photo = new UploadPhoto("normal", "cart-1", "item-" + id, id, file.getPath(), null, null, null,
                Source.Local, 0L, ApiClientHolder.SourceType.OldAPI_Normal);
        DownloadTaskManager.addTask(AppContext.getApplication(), photo);
        return photo;
    }

    /** Reads the task back from the task database until it has finished. */
    static TaskSpec awaitFinished(String id) throws Exception {
        TaskManager tm = TaskManager.getInstance(AppContext.getApplication());
        // 20 s deadline; fail throws, which is what ends the loop.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // The DAO read runs on the task executor, and get() blocks until it returns.
            TaskSpec spec = CompletableFuture.supplyAsync(() -> tm.getDatabase().taskSpecDao().getTaskSpec(id),
                    tm.getExecutors().taskExecutor()).get();
            // States at or above SUCCEEDED count as finished, so callers also get FAILED tasks
            // back here.
            if (spec != null && spec.getState() >= TaskInfo.SUCCEEDED) return spec;
            if (System.currentTimeMillis() > end) fail("task " + id + " did not finish");
            Thread.sleep(50);
        }
    }
}
