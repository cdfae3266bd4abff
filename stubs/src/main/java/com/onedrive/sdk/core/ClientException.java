package com.onedrive.sdk.core;

/** Stands for the OneDrive SDK's (not served) failure of a request. */
public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
