package logging;

import android.util.Log;

/** Stand-in for MSAL common's logger (com.microsoft.identity:common, not served): logcat. */
public final class AdalLogger {

    private AdalLogger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
