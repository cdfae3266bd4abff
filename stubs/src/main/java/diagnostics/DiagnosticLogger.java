package diagnostics;

import android.util.Log;

/** Stand-in for MSAL common's diagnostic logger (com.microsoft.identity:common, not served): logcat. */
public final class DiagnosticLogger {

    private DiagnosticLogger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
