package com.zalrolix.fplib.common;

/** Keys of the app server's answers. */
public final class ResponseKeys {
    /** true when the server did what it was asked. */
    public static final String SUCCESS = "result";

    private ResponseKeys() {
    }
}
