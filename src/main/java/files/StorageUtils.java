package files;

import android.content.Context;

/** Paths of the app's storage. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's cache folder. */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** True for a path or URI of a file on the device. */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://") || path.startsWith("content://"));
    }
}
