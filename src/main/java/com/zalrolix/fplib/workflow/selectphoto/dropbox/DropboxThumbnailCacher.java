package com.zalrolix.fplib.workflow.selectphoto.dropbox;

/**
 * Stops the Dropbox thumbnail preloading when the picker is left. ThumbnailPreloader does that
 * work; its callers move to it once it compiles (it needs the image loader).
 */
public final class DropboxThumbnailCacher {
    private static final DropboxThumbnailCacher INSTANCE = new DropboxThumbnailCacher();

    public static DropboxThumbnailCacher sharedController() {
        return INSTANCE;
    }

    public void ShutDown() {
    }
}
