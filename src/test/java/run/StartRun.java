package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: its name matches no surefire pattern. Launches the
 * launcher activity as the app's host, with the backend replacement running (stubs/backend), prints the texts of the visible views of every window
 * (dialogs included) and writes a PNG of the screen to target/start.png (-Dstart.out=...).
 * With -Dstart.accept=true it presses the first launch's dialog's positive button and shows a second launch.
 * With -Dstart.order=EMAIL the replacement holds an order of EMAIL's, who is signed in, and the launcher opens on Purchased.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        try (backend.BackendServer server = backend.BackendServer.startForApp()) {
            System.out.println("== backend replacement at " + server.baseUrl());
            String email = System.getProperty("start.order");
            if (email != null) {
                // signed in as email, with an order of hers that the replacement holds: the launcher opens on Purchased
                System.out.println("== order " + com.alnoro.jallator.workflow.pages.account.PlacedOrders.place(server, email, 4, 640, 480) + " for " + email);
                com.alnoro.jallator.tools.AppPreferences.instance().putString("email", email);
                com.alnoro.jallator.tools.AppPreferences.instance().putString("session_key", "start-" + email);
            }
            launch();
        }
    }

    private void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zalrolix.easytiles.ww");
        if (System.getProperty("start.order") != null) launch.putExtra("subjump", "purchased");
        Class<? extends Activity> launcher = Class.forName(androidx.test.core.app.ApplicationProvider
                .getApplicationContext().getPackageManager().resolveActivity(launch, 0).activityInfo.name)
                .asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        settle();
        if (Boolean.getBoolean("start.accept")) {
            // answer the first launch's dialog with its positive button, then launch again
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()).reduce((a, b) -> b).orElse(null);
            if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
                System.out.println("== pressed " + ((androidx.appcompat.app.AlertDialog) dialog)
                        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText() + ", launching again");
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
            controller.pause().stop().destroy();
            settle();
            controller = Robolectric.buildActivity(launcher, launch).setup();
            settle();
        }
        Activity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        java.util.List<String> names = new java.util.ArrayList<>(java.util.Arrays.asList(wm.getViewRootNames()));
        names.sort(java.util.Comparator.comparing(n -> wm.getRootView(n) != decor));   // the activity first, dialogs over it
        for (String name : names) {
            View root = wm.getRootView(name);
            if (root == null || root.getVisibility() != View.VISIBLE) continue;
            System.out.println("== window " + name);
            printTexts(root);
            int save = canvas.save();
            if (root != decor) {
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        String out = System.getProperty("start.out", "target/start.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("wrote " + out + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartRun.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
