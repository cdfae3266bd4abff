/*
 * Robolectric tests of the photo editor on a 400x800dp screen. open builds a one-photo tile
 * project, sets up the tiles preview, clicks its first clickable ImageView and builds
 * EditorActivity from the intent that click started. event and turn synthesize touch input that is
 * dispatched straight to ImageTouchView. The tests then read the PhotoEditHelper meta and, after
 * Done, the meta and captions stored on the item. Recorded is a standalone ImageTouchView that
 * logs the rotation of each image matrix it is given, so the settling after a turn can be checked
 * frame by frame.
 */
package com.alnoro.jallator.workflow.pages.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.workflow.pages.edit.menuview.WDCaptionMenuTabView;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDResourceHelperTest;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Test;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cart.CartManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class EditorActivityTest {

    /**
     * Removes the current project and resets the Cart, so the new project holds only this 400x300
     * local photo with id p1; addPhoto returns the tile item made for it.
     */
    private static PTItem tile() throws Exception {
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        PTProject project = CartManager.getInstance().getCurrentProject();
        String path = MDResourceHelperTest.writePng(400, 300).getPath();
        Photo photo = new Photo();
        photo.id = "p1";
        photo.path = path;
        photo.from = Source.Local;
        return project.addPhoto(path, path, path, photo, false);
    }

    private static EditorActivity open() throws Exception {
        tile();
        // the tiles preview opens the editor on a tapped tile
        PTPreviewTilesStripActivity preview = Robolectric.buildActivity(PTPreviewTilesStripActivity.class).setup().get();
        // Idles the looper so the preview finishes laying out its tiles before one is searched for
        // and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        clickFirstTile(preview.getWindow().getDecorView());
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null maskHelper shows that the editor has set up the photo's edit state, which
        // every test reads.
        assertNotNull(editor.photoView.maskHelper);
        return editor;
    }

    /**
     * Depth-first search that clicks the first ImageView with a click listener and returns
     * performClick's result. It returns false when the tree has none.
     */
    private static boolean clickFirstTile(android.view.View view) {
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (clickFirstTile(group.getChildAt(i))) return true;
        }
        return false;
    }

    /**
     * xy holds x,y pairs, one pair per pointer, and pointers get ids 0 to n-1. The trailing zeros
     * and ones are meta state, button state, x and y precision, device, edge flags, source and
     * flags.
     */
    private static MotionEvent event(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers turned by the given degrees about the view's center, then lifted. */
    private static void turn(ImageTouchView view, float degrees) {
        // Fingers start 100 px left and right of the center; the second one goes down as pointer
        // index 1, which is shifted into the action.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, r = 100;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, cx - r, cy));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - r, cy, cx + r, cy));
        float[] at = null;
        // Forty moves each go to i/40 of the angle. For 90 degrees the last frame puts the fingers
        // at (cx, cy-100) and (cx, cy+100).
        for (int i = 1; i <= 40; i++) {
            double a = Math.toRadians(degrees * i / 40);
            at = new float[]{(float) (cx - r * Math.cos(a)), (float) (cy - r * Math.sin(a)), (float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a))};
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, at));
        }
        // Pointer 1 lifts first, then the last ACTION_UP reports the first finger at its final
        // position.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at[0], at[1]));
    }

    @Test
    public void gesturesAndButtonsEditThePhotoAndDoneKeepsItsMeta() throws Exception {
        EditorActivity editor = open();
        ImageTouchView view = editor.photoView;
        PhotoEditHelper helper = view.maskHelper;
        // A one-finger drag from x 300 to 260 in two 20 px steps must lower offsetX by 40, within
        // half a pixel.
        float left = helper.meta.offsetX;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 300, 300));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 280, 300));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 260, 300));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 260, 300));
        assertEquals(left - 40, helper.meta.offsetX, 0.5f);

        // A 95-degree turn must end at a quarter turn, PI/2.
        turn(view, 95);
        assertEquals(Math.PI / 2, helper.meta.rotation, 1e-3);
        // Flip and filter are each pressed once; after Done the kept meta must be flipped
        // vertically, with filter 1 and zoom 1.
        editor.findViewById(R.id.edit_flip).performClick();
        editor.findViewById(R.id.edit_filter).performClick();
        editor.findViewById(R.id.edit_done).performClick();

        // Done finishes the editor and writes the meta into the item's first photo, which still
        // has id p1.
        assertTrue(editor.isFinishing());
        PhotoEditHelper.ImageMeta kept = editor.item.photos.get(0).imageMeta;
        assertEquals("p1", editor.item.photos.get(0).photoId);
        assertEquals(Math.PI / 2, kept.rotation, 1e-3);
        assertTrue(kept.flippedVertically);
        assertEquals(1, kept.filterEffect);
        assertEquals(1f, kept.zoom, 1e-3f);
    }

    @Test
    public void captionMenuOpensTheKeyboardOrThePickers() throws Exception {
        EditorActivity editor = open();
        InputMethodManager imm = editor.getSystemService(InputMethodManager.class);
        // Caption opens the secondary tab bar with its menu set, and the soft keyboard.
        editor.findViewById(R.id.edit_caption).performClick();
        WDCaptionMenuTabView bar = editor.captionMenu.secondaryTabView, pickers = editor.captionMenu.primaryTabView;
        assertNotNull(bar.menuState.menuRef);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        editor.captionEditText.setText("Summer 2024");

        // The Font tab hides the keyboard; the looper then advances 300 ms before the picker bar
        // and its font menu are checked.
        tab(bar, "Font").performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(pickers.menuState.menuRef);
        assertEquals(View.VISIBLE, pickers.fontMenu.getVisibility());
        row(pickers.fontMenu, "serif").performClick();
        assertEquals("serif", editor.currentCaption.getFont());

        tab(pickers, "Color").performClick();
        assertEquals(View.VISIBLE, pickers.colorMenu.getVisibility());
        row(pickers.colorMenu, "#D32F2F").performClick();
        // The picked "#D32F2F" shows as the ARGB value 0xFFD32F2F, the same colour at full alpha.
        assertEquals(0xFFD32F2F, editor.captionTextView.getCurrentTextColor());

        // The Text tab brings the keyboard back and focuses the caption field.
        tab(pickers, "Text").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(editor.captionEditText.hasFocus());

        // Done stores the typed text, the font name and the colour as its hex string on the item's
        // first caption.
        editor.findViewById(R.id.edit_done).performClick();
        assertEquals("Summer 2024", editor.item.captions.get(0).getText(false));
        assertEquals("serif", editor.item.captions.get(0).getFont());
        assertEquals("#D32F2F", editor.item.captions.get(0).getColor());
    }

    /**
     * Returns the first tab in the bar whose text equals name, or fails the test.
     */
    private static View tab(WDCaptionMenuTabView menu, String name) {
        for (int i = 0; i < menu.tabBar.getChildCount(); i++) {
            if (name.contentEquals(((TextView) menu.tabBar.getChildAt(i)).getText())) return menu.tabBar.getChildAt(i);
        }
        throw new AssertionError("no tab " + name);
    }

    /** The picker row or swatch tagged with the font name or colour. */
    private static View row(View root, String name) {
        Object tag = root.getTag();
        // A view matches when its tag is the name, or when it is a FontInfo carrying that name.
        // The search is depth-first and returns null when nothing matches.
        if (tag != null && name.equals(tag instanceof typeface.FontInfo ? ((typeface.FontInfo) tag).name : tag)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** A 400x300 photo on a 600x600 square tile, with each frame's turn recorded. */
    private static final class Recorded extends ImageTouchView {
        final List<Float> frames = new ArrayList<>();

        Recorded() {
            // Hosts itself as the content of a fresh Activity. Its helper has a 600x600 canvas, a
            // 1x1 container and no margins, and it is measured and laid out at exactly 600x600, so
            // turn pivots on (300, 300).
            super(Robolectric.buildActivity(android.app.Activity.class).setup().get());
            ((android.app.Activity) getContext()).setContentView(this);
            setScaleType(ScaleType.MATRIX);
            setImageBitmap(android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888));
            PhotoEditHelper helper = new PhotoEditHelper();
            helper.canvasSize = new SizeF(600, 600);
            helper.containerSize = new SizeF(1, 1);
            helper.margins = new android.graphics.RectF();
            helper.setBitmapSize(new PhotoEditHelper.BitmapSize(400, 300));
            helper.refreshMeta();
            setInitialMaskHelper(helper);
            // Touches go through the view's own touchListener, with scaling enabled.
            setOnTouchListener(touchListener);
            scaleEnabled = true;
            measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            layout(0, 0, 600, 600);
        }

        @Override
        public void setImageMatrix(Matrix matrix) {
            super.setImageMatrix(matrix);
            float[] v = new float[9];
            matrix.getValues(v);
            float deg = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
            frames.add(deg > 0 ? deg - 360 : deg);
        }
    }

    @Test
    public void aTurnSnapsToTheNearestQuarterAndSettlesTowardIt() {
        // Each case gives the turn in degrees, the quarter it must snap to, and the lowest and
        // highest angle allowed in any settling frame. For example, -150 snaps to two quarters and
        // its frames stay between -180 and -150.
        float[][] cases = {{-100, 1, -100, -90}, {-150, 2, -180, -150}, {-200, 2, -200, -180}, {-40, 0, -40, 0}, {-300, 3, -300, -270}};
        for (float[] c : cases) {
            Recorded view = new Recorded();
            turn(view, c[0] + 0.5f);
            // Frames logged during the gesture are dropped; idling the looper then runs the
            // settling, and only those frames are checked, with 1 degree of slack each side.
            view.frames.clear();
            shadowOf(Looper.getMainLooper()).idle();
            // The expected rotation is minus the quarter count times PI/2, passed through
            // normalizeAngle; for -300 that is normalizeAngle(-3PI/2).
            assertEquals("turn " + c[0], PhotoEditHelper.normalizeAngle((float) (-c[1] * Math.PI / 2)), view.maskHelper.meta.rotation, 1e-3);
            for (float f : view.frames) {
                assertTrue("turn " + c[0] + " frame " + f, f >= c[2] - 1 && f <= c[3] + 1);
            }
        }
    }
}
