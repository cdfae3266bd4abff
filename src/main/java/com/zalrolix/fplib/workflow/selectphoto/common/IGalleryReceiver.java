package com.zalrolix.fplib.workflow.selectphoto.common;

/** Hears what a gallery provider lists, on the main thread. */
public interface IGalleryReceiver {
    void gotAlbum(Album album);

    void gotPhoto(Album album, Photo photo);

    /** Everything of the album (the root album for the album list) has been told. */
    void finishGotAlbum(Album album);

    void refreshGrid();
}
