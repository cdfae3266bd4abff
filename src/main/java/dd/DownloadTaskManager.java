package dd;

import android.app.Activity;
import android.content.Context;

import com.zalrolix.fplib.upload.imageupload.ImageUpload;
import com.zalrolix.fplib.upload.imageupload.PhotoUploader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
