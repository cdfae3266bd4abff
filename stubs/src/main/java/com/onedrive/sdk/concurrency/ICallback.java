package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/** Stands for the OneDrive SDK's (not served) callback of an asynchronous request. */
public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
