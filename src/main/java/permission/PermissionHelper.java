/*
 * Decides whether the app may read the device's photos and, if not, asks the user, then reports
 * full, partial or no access through a Callback. From API 33 the photo permission is
 * READ_MEDIA_IMAGES; below that it is READ_EXTERNAL_STORAGE. From API 34,
 * READ_MEDIA_VISUAL_USER_SELECTED counts as partial access and is requested alongside it.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;

/** Asks for access to the device's photos. */
public final class PermissionHelper {

    /** Hears whether access to all photos, to some (the user's pick), or to none was given. */
    public interface Callback {
        void onGranted();

        void onDenied();

        void onPartiallyGranted();
    }

    private PermissionHelper() {
    }

    private static String photoPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static boolean has(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Tells the callback at once when access is given already, else asks the user and tells the answer. */
    public static void checkPhotoPermission(Fragment fragment, Callback callback) {
        Context context = fragment.requireContext();
        // Full access is checked first, so a user who holds both grants gets onGranted.
        if (has(context, photoPermission())) {
            callback.onGranted();
        } else if (Build.VERSION.SDK_INT >= 34 && has(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            callback.onPartiallyGranted();
        } else {
            // The selected-photos permission exists only from API 34, so older devices ask for
            // just the one permission.
            String[] asked = Build.VERSION.SDK_INT >= 34
                    ? new String[]{photoPermission(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED} : new String[]{photoPermission()};
            fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                // A key missing from the result gives null, which Boolean.TRUE.equals treats as
                // not granted, and full access wins over partial.
                if (Boolean.TRUE.equals(result.get(photoPermission()))) {
                    callback.onGranted();
                } else if (Boolean.TRUE.equals(result.get(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))) {
                    callback.onPartiallyGranted();
                } else {
                    callback.onDenied();
                }
            }).launch(asked);
        }
    }
}
