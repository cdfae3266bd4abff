package files;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.jallator.AppContext;

/** Paths of the app's storage. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's cache folder. */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** A deep copy of the object through a Parcel. */
    public static <T extends Parcelable> T copy(T object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Deletes a file of the app's files folder. */
    public static void deleteFile(String name) {
        AppContext.getApplication().deleteFile(name);
    }

    /** The path as a file:// address. */
    public static String addFileHeadForPath(String path) {
        return path.startsWith("file://") ? path : "file://" + path;
    }

    /** True for a path or URI of a file on the device. */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://") || path.startsWith("content://"));
    }
}
