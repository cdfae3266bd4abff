/*
 * Base callback for OneDrive SDK requests that carries an album and its id for subclasses;
 * failures only print their stack trace, and success must be overridden.
 */
package com.zalrolix.fplib.workflow.selectphoto.onedrive;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;

public class DefaultCallback<T> implements ICallback<T> {

    public static final String SUCCESS_MUST_BE_IMPLEMENTED = "Success must be implemented";
    private static final int AUTHENTICATION_FAILURE = 401;

    public Album mAlbum;
    public String mAlbumId;

    public DefaultCallback(Album album, String albumId) {
        mAlbum = album;
        mAlbumId = albumId;
    }

    @Override
    public void failure(ClientException ex) {
        // A null exception is skipped silently, so failure never throws.
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    @Override
    public void success(T result) {
        // Reaching the base success throws an unchecked exception.
        throw new RuntimeException(SUCCESS_MUST_BE_IMPLEMENTED);
    }
}
