package com.microsoft.identity.common.java.exception;

/** Stand-in for MSAL common's client-side error (com.microsoft.identity:common, not served). */
public class ClientException extends Exception {

    private final String errorCode;

    public ClientException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
