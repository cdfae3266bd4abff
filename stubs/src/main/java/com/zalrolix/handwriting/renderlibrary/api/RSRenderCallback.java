package com.zalrolix.handwriting.renderlibrary.api;

/** Stand-in for the handwriting renderer's callback (served by no registry): how a render went. */
public interface RSRenderCallback {
    void onProgress(int percent);

    void onError();

    void onSuccess();
}
