package com.zalrolix.fplib.workflow.selectphoto.clouddrive;

/** Hears a cloud request that the server refused (401, 400, 5xx). */
public interface IHttpErrorReciever {
    void OnHttpError(int code, String message);
}
