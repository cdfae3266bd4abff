/*
 * Opens the start screen from any activity, using flags that clear the screens stacked above it.
 */
package wa;

import android.app.Activity;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

/** Back to the app's start screen. */
public final class LauncherUtil {
    private LauncherUtil() {
    }

    public static void launchMainLauncherActivity(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        // NEW_TASK puts the screen in its affinity's task, creating that task if needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
