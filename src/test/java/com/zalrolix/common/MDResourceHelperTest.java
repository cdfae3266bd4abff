/*
 * Tests the image helper's loading from a local file path. A real PNG written to the cache folder
 * must reach both the ImageView and the listener. A path that does not exist must give the
 * placeholder and a null bitmap. Loads finish off the test thread, so awaitCallback polls the
 * listener's reference while it drains the main looper.
 */
package com.zalrolix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alnoro.jallator.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MDResourceHelperTest {

    @Test
    public void loadsALocalImageIntoTheView() throws Exception {
        // 40 by 30 is an uneven size, so swapped width and height would fail the asserts.
        File file = writePng(40, 30);
        ImageView view = new ImageView(AppContext.getApplication());
        AtomicReference<Bitmap> heard = new AtomicReference<>();

        MDResourceHelper.getInstance().loadImage(file.getPath(), view, (url, v, bitmap) -> heard.set(bitmap));

        awaitCallback(heard);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // The bitmap drawn and the one reported must be the same object.
        assertEquals(shown, heard.get());
    }

    @Test
    public void failedLoadShowsThePlaceholderAndReportsNoBitmap() throws Exception {
        ImageView view = new ImageView(AppContext.getApplication());
        AtomicReference<String> heardUrl = new AtomicReference<>();
        AtomicReference<Bitmap> heard = new AtomicReference<>();

        // The placeholder resource is the one expected on screen once the load fails.
        MDResourceHelper.displayImage("/no/such/photo.jpg", null, view, android.R.drawable.ic_delete, null,
                (url, v, bitmap) -> { heard.set(bitmap); heardUrl.set(url); });

        // Waits on the URL because the bitmap stays null on failure. Waiting on the bitmap would
        // always run out of time.
        awaitCallback(heardUrl);
        assertNull(heard.get());
        // The drawable must come from the placeholder resource id.
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** A real PNG file in the app's cache folder. */
    public static File writePng(int width, int height) throws Exception {
        // The size is in the file name, so images of different sizes never overwrite each other.
        File file = new File(AppContext.getApplication().getCacheDir(), "photo-" + width + "x" + height + ".png");
        // A blank RGB image of the given size is enough. Only its dimensions are checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void awaitCallback(AtomicReference<?> heard) throws InterruptedException {
        // Wall-clock limit of 10 seconds; past it the test fails with "no callback".
        long end = System.currentTimeMillis() + 10_000;
        while (heard.get() == null) {
            if (System.currentTimeMillis() > end) fail("no callback");
            // The sleep gives the loader's own thread time to work. The idle then runs the
            // callback it posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
