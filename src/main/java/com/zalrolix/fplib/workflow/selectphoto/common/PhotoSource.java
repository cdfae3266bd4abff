package com.zalrolix.fplib.workflow.selectphoto.common;

import java.lang.ref.WeakReference;

/**
 * A photo service the picker browses: its sign-in and its albums (from the root album down) and
 * photos, told to a listener it holds weakly.
 */
public abstract class PhotoSource {
    protected WeakReference<PhotoSourceListener> listenerRef;

    public abstract boolean isSignedIn();

    /** Signs in when signed out, else signs out; a sign-in page's URL, or null. */
    public abstract String toggleLogin();

    public abstract Album getRootAlbum();

    public abstract Album getParentAlbum(Album album);

    /** Lists an album's sub-albums and photos; true when they came from the cache (already told). */
    public abstract boolean getPhotos(Album album, boolean refetch);

    public abstract void cancelLoad(String id);

    public abstract boolean isLocalSource();

    protected boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    /** Lets the listener go. */
    public void release() {
        listenerRef = null;
    }
}
