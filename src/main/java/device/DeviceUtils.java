/*
 * Static helpers that read the device's display metrics, configuration and build info, show or
 * hide the soft keyboard, and set the status bar. Most take a Context for its resources. dp2px,
 * and isScreenLandscape when given null, use the application's resources instead.
 */
package device;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.util.DisplayMetrics;
import android.util.Size;

/** Device helpers. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view, an Activity's decor view supplies the window token. A non-Activity context
        // with no view does nothing.
        if (view == null && context instanceof Activity) view = ((Activity) context).getWindow().getDecorView();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The system as people name it, e.g. "Android 14". */
    public static String getReadableOsInfo() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    /** The device: maker and model. */
    public static String getOSInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The fallback here is the view holding focus, so nothing is shown when no view has focus.
        if (view == null && context instanceof Activity) view = ((Activity) context).getWindow().getDecorView().findFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int dipToPixels(Context context, float dip) {
        // Rounds to the nearest pixel. For example, 10 dip at density 2.625 gives 26.25, which
        // rounds to 26.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** The screen's shape: a 3:4 pad, an ordinary phone, or a tall (1:2) phone. */
    public enum DeviceType {
        PAD_3x4, DEFAULT, PHONE_1x2
    }

    /** The screen size in pixels. */
    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static DeviceType checkDeviceType(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides the long side by the short side, so orientation does not matter, and the max
        // with 1 avoids dividing by zero. For example, 1080x2400 gives about 2.22 (PHONE_1x2),
        // 1536x2048 gives 1.33 (PAD_3x4) and 1080x1920 gives 1.78 (DEFAULT).
        float ratio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        if (ratio <= 1.4f) return DeviceType.PAD_3x4;
        return ratio >= 1.9f ? DeviceType.PHONE_1x2 : DeviceType.DEFAULT;
    }

    /** Whether the screen is in landscape; the application's when context is null. */
    public static boolean isScreenLandscape(Context context) {
        Context c = context != null ? context : com.alnoro.jallator.AppContext.getApplication();
        return c.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        // Resolves the color resource with no theme.
        if (activity != null) activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes, null));
    }

    /** The status bar's height, in pixels. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * com.alnoro.jallator.AppContext.getResource().getDisplayMetrics().density);
    }

    /** The screen's diagonal in inches. */
    public static double getTabletScreenSize(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        // Converts each side from pixels to inches by its axis's dots per inch, then takes the
        // diagonal. For example, 1080/400 and 1920/400 inches give about 5.51.
        return Math.hypot(m.widthPixels / (double) m.xdpi, m.heightPixels / (double) m.ydpi);
    }

    /** A large or extra-large screen. */
    public static boolean isPossibleTabletDevice(Context context) {
        // Counts a smallest width of 600dp or more.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void hideStatusBar(Activity activity) {
        // Only adds the fullscreen flag; nothing here clears it again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
