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
}
