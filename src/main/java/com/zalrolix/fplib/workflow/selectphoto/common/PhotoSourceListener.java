package com.zalrolix.fplib.workflow.selectphoto.common;

/** Hears a photo source: its sign-in, and the albums and photos it lists. */
public interface PhotoSourceListener {
    void onLoginSuccess();

    void onLoginFailed();

    /** A photo (or sub-album) of the album as it is listed; mode 0 when listed with all sub-folders, 1 for the album alone. */
    void onPhotoLoaded(Album album, Photo photo, int mode);

    void onAlbumLoaded(Album album);

    void onLoadFailed();

    /** A sub-album replayed from what the source already listed. */
    void onAlbumAdded(Album album, Album child);

    /** A photo replayed from what the source already listed. */
    void onPhotoAdded(Album album, Photo photo);
}
