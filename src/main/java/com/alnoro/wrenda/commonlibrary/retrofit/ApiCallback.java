package com.alnoro.wrenda.commonlibrary.retrofit;

/** The outcome of a request made through {@link api.ApiClientHolder#request}. */
public interface ApiCallback {

    void onSuccess(Object data);

    void onFailure(String msg);

    /** Called after onSuccess or onFailure. */
    void onFinish();
}
