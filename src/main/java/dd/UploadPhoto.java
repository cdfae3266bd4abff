package dd;

import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import api.ApiClientHolder;

/** A photo handed over for upload, with what the upload task needs to rebuild it. */
public class UploadPhoto {
    public String category;
    public String cartID;
    public String itemID;
    public String photoID;
    public String filePath;
    public String fileSize;
    public String fileCheckSum;
    public String filePathFallBack;
    public Source photoSource;
    public long photoCreatedTimestamp;
    public ApiClientHolder.SourceType sourceType;
    public String uri;
    public String preview;
    public boolean isSamplePhoto;
    public String skuKey;
    public String mimeType;
    public boolean isJustForPreview;
    public int clientOri = -1;
    public int widthInMediaStore = -1;
    public int heightInMediaStore = -1;
    public int widthInExif = -1;
    public int heightInExif = -1;
    public int widthInFile = -1;
    public int heightInFile = -1;
    public boolean notCropSlazzerOutImage;
    /** The id of the upload task, set when the photo is queued. */
    public String taskId;
    /** -2 and -1 failed, 0 waiting, 1..99 uploading, 100 uploaded. */
    public int currentProgress;
    /** The server's answer to the upload, handed back once the task is done (DownloadTaskManager.addPhotoUploadDoneListener). */
    public org.json.JSONObject secondResponse;
    /** The name the server stored the uploaded file under, from that answer. */
    public String uploadKey;
    /** Stands in the list without an upload task of its own. */
    public boolean isPlaceHolder;
    public String displayName;
    public String cachePath;
    public Long categoryId;

    public UploadPhoto(String category, String cartID, String itemID, String photoID, String filePath,
                       String fileSize, String fileCheckSum, String filePathFallBack, Source photoSource,
                       long photoCreatedTimestamp, ApiClientHolder.SourceType sourceType) {
        this.category = category;
        this.cartID = cartID;
        this.itemID = itemID;
        this.photoID = photoID;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileCheckSum = fileCheckSum;
        this.filePathFallBack = filePathFallBack;
        this.photoSource = photoSource;
        this.photoCreatedTimestamp = photoCreatedTimestamp;
        this.sourceType = sourceType;
    }
}
