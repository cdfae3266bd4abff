/*
 * Cancels every queued or running call on the shared OkHttp client whose request tag equals the
 * given key path. A null key path cancels nothing.
 */
package com.alnoro.jallator.utilities.networking;

import java.util.ArrayList;

import api.ApiClientHolder;
import okhttp3.Call;

/** Cancels the API calls made for one photo: those tagged with its key path. */
public final class NetworkController {

    private static final NetworkController instance = new NetworkController();

    public static NetworkController sharedController() {
        return instance;
    }

    public void cancelRequest(String keyPath) {
        if (keyPath == null) return;
        // Queued and running calls are joined into one list so both are checked in a single pass.
        ArrayList<Call> calls = new ArrayList<>(ApiClientHolder.CLIENT.dispatcher().queuedCalls());
        calls.addAll(ApiClientHolder.CLIENT.dispatcher().runningCalls());
        for (Call call : calls) {
            if (keyPath.equals(call.request().tag())) call.cancel();
        }
    }
}
