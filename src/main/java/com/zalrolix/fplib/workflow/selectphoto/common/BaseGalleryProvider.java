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

    /** The album the user browsed last, which the next picker opens on. */
    public static Album latestAlbum;
    /** The sources' top albums and the albums chosen whole, as the old select screen lists them. */
    public static final java.util.ArrayList<Album> rootAlbums = new java.util.ArrayList<>();
    public static final java.util.ArrayList<Album> selectedAlbums = new java.util.ArrayList<>();

    public static Album getLatestAlbum() {
        return latestAlbum;
    }

    public static void removeLastAlbumFromPersitData() {
        latestAlbum = null;
    }

    public static void _removeAllRootAlbums() {
        rootAlbums.clear();
    }

    public static void _removeAllSelectedAlbums() {
        selectedAlbums.clear();
    }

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
