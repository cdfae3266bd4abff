package photos;

import android.text.TextUtils;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClientHolder;
import dd.UploadPhoto;

/** A photo picked for a calendar: where it is, where it came from and its upload. */
public class BookPhoto {
    public String id;
    public String path;
    public String localPath;
    public String originalPath;
    public String thumbPath;
    public String size;
    public Source source = Source.Unknown;
    public int width;
    public int height;
    public String projectUuid;
    public String taskId;
    /** Where the photo sits in its slot (centre as fractions, scale, angle; none yet when angle is null) and its turn in degrees. */
    public float centerX = 0.5f, centerY = 0.5f, scale = 1f;
    public Float angle;
    public int rotation;
    /** The faces found in the photo, as fractions of it; not kept with the calendar. */
    public java.util.List<com.zalrolix.fplib.mode.WDFace> faces;
    private UploadPhoto downloadTask;

    public BookPhoto(String localPath, Photo photo, Source source) {
        this.localPath = localPath;
        this.id = photo.id;
        this.path = photo.path;
        this.originalPath = photo.originalPath;
        this.thumbPath = photo.thumbPath;
        this.size = photo.size;
        this.width = photo.width;
        this.height = photo.height;
        this.source = source != null && source != Source.Unknown ? source : photo.from;
    }

    private BookPhoto() {
    }

    /** The file the designer draws from: the picked local file, else the photo's own path. */
    public void prepare() {
        if (TextUtils.isEmpty(localPath)) {
            localPath = path;
        }
    }

    public UniquePhotoId getUniquePhotoId() {
        return new UniquePhotoId(source, id, thumbPath, path);
    }

    /** The upload of this photo for the order, made once; taskId follows it once it is queued. */
    public UploadPhoto getDownloadTask() {
        if (downloadTask == null) {
            prepare();
            downloadTask = new UploadPhoto("calendar", null, projectUuid, id, localPath, size, null, path, source,
                    System.currentTimeMillis(), ApiClientHolder.SourceType.OldAPI_Normal);
            downloadTask.taskId = taskId;
        }
        return downloadTask;
    }

    public JSONObject toJson() throws JSONException {
        if (downloadTask != null) taskId = downloadTask.taskId;
        return new JSONObject().put("id", id).put("path", path).put("local_path", localPath).put("original_path", originalPath)
                .put("thumb_path", thumbPath).put("size", size).put("source", source.name()).put("width", width)
                .put("height", height).put("task_id", taskId);
    }

    public static BookPhoto fromJson(JSONObject json, String projectUuid) {
        BookPhoto photo = new BookPhoto();
        photo.id = json.optString("id", null);
        photo.path = json.optString("path", null);
        photo.localPath = json.optString("local_path", null);
        photo.originalPath = json.optString("original_path", null);
        photo.thumbPath = json.optString("thumb_path", null);
        photo.size = json.optString("size", null);
        photo.source = Source.valueOf(json.optString("source", Source.Unknown.name()));
        photo.width = json.optInt("width");
        photo.height = json.optInt("height");
        photo.taskId = json.optString("task_id", null);
        photo.projectUuid = projectUuid;
        return photo;
    }
}
