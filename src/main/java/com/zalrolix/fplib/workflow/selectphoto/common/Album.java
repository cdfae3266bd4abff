package com.zalrolix.fplib.workflow.selectphoto.common;

/** A folder of photos in a source; it is itself listed among photos, so it is a Photo. */
public class Album extends Photo {
    public int count;
    public String parentID;
    public boolean _hasPhotos;
}
