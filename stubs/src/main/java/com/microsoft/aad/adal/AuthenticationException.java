package com.microsoft.aad.adal;

/** Stand-in for ADAL (com.microsoft.aad:adal, not served by the registry): a failed sign-in step, with its code. */
public class AuthenticationException extends Exception {

    private final ADALError code;

    public AuthenticationException(ADALError code, String details) {
        super(details);
        this.code = code;
    }

    public ADALError getCode() {
        return code;
    }
}
