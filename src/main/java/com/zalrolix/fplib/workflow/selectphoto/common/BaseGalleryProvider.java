package com.zalrolix.fplib.workflow.selectphoto.common;

import java.lang.ref.WeakReference;

/**
 * A photo source that lists its albums and their photos to a receiver it holds weakly. noPNG and
 * noHEIC leave photos of those formats out.
 */
public abstract class BaseGalleryProvider {
    protected WeakReference<IGalleryReceiver> receiver;
    public boolean noPNG;
    public boolean noHEIC;

    public abstract boolean didLogin();

    /** Lists the albums; true when they came from the cache (already told). */
    public abstract boolean enumAlbums();

    public abstract boolean enumPhotos(Album album, boolean isForgeRefresh);

    public abstract void pageFinished(String loginURL);

    public abstract boolean enumAlbumsWithoutNotification();

    public abstract Album getRootAlbum();

    public abstract String getLoginURL();

    protected boolean isReceiverExist() {
        return receiver != null && receiver.get() != null;
    }

    protected boolean isRootAlbum(Album album) {
        return album != null && album.id != null && album.id.equals(getRootAlbum().id);
    }

    protected boolean isNoPNG() {
        return noPNG;
    }

    protected boolean isNoHEIC() {
        return noHEIC;
    }
}
