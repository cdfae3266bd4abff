package com.google.firebase.perf.network;

/** Stand-in for Firebase Performance's URL connection wrapper (firebase-perf, not served): no monitor here, the connection as given. */
public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
