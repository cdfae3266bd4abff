package com.alnoro.jallator.utilities.networking;

import android.app.Activity;

import java.lang.ref.WeakReference;

import api.ApiClientHolder;

/** Which screen is in front for network notices, and whether an API call is under way. */
public final class NetworkRegistry {

    private static final NetworkRegistry instance = new NetworkRegistry();

    private WeakReference<Activity> current = new WeakReference<>(null);

    public static NetworkRegistry getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    public boolean isRequestInProgress() {
        return ApiClientHolder.CLIENT.dispatcher().runningCallsCount() + ApiClientHolder.CLIENT.dispatcher().queuedCallsCount() > 0;
    }
}
