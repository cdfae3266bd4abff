package com.zalrolix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alnoro.jallator.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MDResourceHelperTest {

    @Test
    public void loadsALocalImageIntoTheView() throws Exception {
        File file = new File(AppContext.getApplication().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(AppContext.getApplication());
        AtomicReference<Bitmap> heard = new AtomicReference<>();

        MDResourceHelper.getInstance().loadImage(file.getPath(), view, (url, v, bitmap) -> heard.set(bitmap));

        awaitCallback(heard);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 15));
        assertEquals(shown, heard.get());
    }

    @Test
    public void failedLoadShowsThePlaceholderAndReportsNoBitmap() throws Exception {
        ImageView view = new ImageView(AppContext.getApplication());
        AtomicReference<String> heardUrl = new AtomicReference<>();
        AtomicReference<Bitmap> heard = new AtomicReference<>();

        MDResourceHelper.displayImage("/no/such/photo.jpg", null, view, android.R.drawable.ic_delete, null,
                (url, v, bitmap) -> { heard.set(bitmap); heardUrl.set(url); });

        awaitCallback(heardUrl);
        assertNull(heard.get());
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void awaitCallback(AtomicReference<?> heard) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (heard.get() == null) {
            if (System.currentTimeMillis() > end) fail("no callback");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
