package com.zalrolix.fplib.workflow.selectphoto.common;

import java.io.Serializable;

/** A photo as the picker hands it to the app: where it is, what it is, and how big. */
public class Photo implements Serializable {
    public String id;
    public String name;
    public Source from = Source.Unknown;
    public String path;
    public String pathFallBack;
    public String lowResPath;
    public String thumbPath;
    public String originalPath;
    public String mimeType;
    /** File size in bytes, as text; empty when unknown. */
    public String size;
    public String checkSum;
    public int width;
    public int height;
    public int orientation;
    public long timestamp;
    public long takenTime;
    public boolean isSquare;
    public boolean isApplyAll;
    /** Where the eyes of the face found in the photo meet, as fractions of its size; 0 when none. */
    public float eyeCenterX;
    public float eyeCenterY;

    public UniquePhotoId getUniquePhotoId() {
        return new UniquePhotoId(from, id, thumbPath, path);
    }
}
