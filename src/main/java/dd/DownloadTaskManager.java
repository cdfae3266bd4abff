package dd;

import android.app.Activity;
import android.content.Context;

import com.zalrolix.fplib.upload.imageupload.ImageUpload;
import com.zalrolix.fplib.upload.imageupload.PhotoUploader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alnoro.jallator.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nj.TaskInfo;
import nj.TaskQuery;
import oj.TaskManager;

/** The photos queued for upload and who hears about their uploads. */
public final class DownloadTaskManager {
    public static final String UPLOAD_TAG = "image_upload";

    /** Every photo handed over for upload, in order; the upload progress screen lists them. */
    public static final List<UploadPhoto> uploadPhotos = new ArrayList<>();

    public static ImageUploadListener imageUploadNoramlListener;
    public static ImageUploadListener imageUploadMydealsListener;
    public static ImageUploadDoneListener imageUploadDoneListener;

    private DownloadTaskManager() {
    }

    public static ImageUploadListener getImageUploadNoramlListener() {
        return imageUploadNoramlListener;
    }

    public static ImageUploadListener getImageUploadMydealsListener() {
        return imageUploadMydealsListener;
    }

    /** Queues the upload of photo as a task of the task manager; the task's id becomes the photo's taskId. */
    public static void addTask(Context context, UploadPhoto photo) {
        uploadPhotos.add(photo);
        photo.taskId = TaskManager.getInstance(context).enqueue(ImageUpload.class,
                PhotoUploader.PhotoSerializer.INSTANCE.toOutputData(photo), Collections.singleton(UPLOAD_TAG), photo.category);
    }

    /** Stops the upload task and takes its photo off the list. */
    public static void cancelTask(Context context, String taskId) {
        if (taskId == null) return;
        uploadPhotos.removeIf(photo -> taskId.equals(photo.taskId));
        TaskManager.getInstance(context).cancelManuallyAllKeepUnderlyingFile(Collections.singletonList(taskId), true);
    }

    /**
     * Calls listener once, while owner is alive, when the upload tasks of all photos have ended
     * (uploaded, failed or cancelled); each uploaded photo first takes the server's answer.
     */
    public static void addPhotoUploadDoneListener(LifecycleOwner owner, List<UploadPhoto> photos, PhotoUploadDoneListener listener) {
        TaskQuery.Builder query = new TaskQuery.Builder();
        for (UploadPhoto photo : photos) query.taskIds.add(photo.taskId);
        LiveData<List<TaskInfo>> tasks = TaskManager.getInstance(AppContext.getApplication()).getTasks(query.build());
        tasks.observe(owner, new Observer<List<TaskInfo>>() {
            @Override
            public void onChanged(List<TaskInfo> infos) {
                // The tasks are stored in the background: wait until all are there and none waits or runs.
                if (infos.size() < photos.size()) return;
                for (TaskInfo info : infos) {
                    if (info.getState() == TaskInfo.ENQUEUED || info.getState() == TaskInfo.RUNNING) return;
                }
                tasks.removeObserver(this);
                for (TaskInfo info : infos) {
                    String result = info.getOutput().getString("result");
                    for (UploadPhoto photo : photos) {
                        if (result == null || !info.getId().equals(photo.taskId)) continue;
                        try {
                            photo.secondResponse = new JSONObject(result);
                        } catch (JSONException e) {
                            continue;
                        }
                        JSONObject file = photo.secondResponse.optJSONObject("file");
                        photo.uploadKey = file == null ? null : file.optString("name");
                    }
                }
                listener.onPhotoUploadDone(photos);
            }
        });
    }

    /** Hears that the uploads of a list of photos have ended. */
    public interface PhotoUploadDoneListener {
        void onPhotoUploadDone(List<UploadPhoto> photos);
    }

    /** Hears the uploads of one category of photos ("normal" or mydeals). */
    public interface ImageUploadListener {
        void onUploaded(UploadPhoto photo, JSONObject result);

        void onUploadFailed();

        /** The photo's link was renewed before its upload (filePath, uri and preview are the new ones). */
        default void onPhotoUrlRefreshed(UploadPhoto photo) {
        }

        /** A failed photo was deleted from the upload list; true when the owner dropped it too. */
        boolean imageUploadDeleteFailed(UploadPhoto photo, Activity activity);
    }

    /** Hears how the upload progress screen was left. */
    public interface ImageUploadDoneListener {
        void allUploaded();

        void stayInflightUploads();
    }
}
