package errors;

import android.util.Log;

/** Exceptions the app reports; there is no analytics server here, so they go to the log. */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void error(String msg) {
        Log.e("ErrorLogger", msg);
    }

    public static void sendExceptionToGA(Throwable e) {
        Log.e("ErrorLogger", "reported", e);
    }

    public static void sendExceptionToGA(Throwable e, String detail) {
        Log.e("ErrorLogger", detail, e);
    }
}
