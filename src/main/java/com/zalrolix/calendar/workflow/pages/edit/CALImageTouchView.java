/*
 * Draws a slot's photo through an image matrix built from an ImageMeta: offsets as fractions of
 * the view's size, a zoom over the size that fills the slot, a rotation in degrees, two flips and
 * a grey flag. Each edit method changes meta, then changed rebuilds the matrix and informs
 * touchListener. The matrix is also rebuilt when the drawable, the size or the meta itself is
 * replaced. While gestures are on, touches go first to the tap detector and then, unless the
 * parent forces interception, to the zoom detector and a one-finger drag tracker.
 */
package com.zalrolix.calendar.workflow.pages.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.PhotoSlot;

/**
 * The photo in one slot of a page; its tag is the slot's name. While editable it is moved with one
 * finger and zoomed with two; flips, quarter turns and the grey filter change it too.
 */
public class CALImageTouchView extends AppCompatImageView {
    /** Hears touches on the photo. */
    public interface ImageTouchListener {
        void onImageTouched();
    }

    /** Hears taps on the photo. */
    public interface TapListener {
        void onTapped(CALImageTouchView view);

        void onDoubleTapped(CALImageTouchView view);
    }

    public static final float MAX_SCALE = 5f;
    public PhotoSlot photoSlot;
    /**
     * Holds every edit; it is replaced wholesale by setImageMeta.
     */
    public CALPhotoEditHelperBase.ImageMeta meta = new CALPhotoEditHelperBase.ImageMeta();
    public ImageTouchListener touchListener;
    public TapListener tapListener;
    public boolean gesturesEnabled;
    private boolean parentForceIntercept;
    /**
     * Last pointer position, so each move event shifts the photo by the distance since the
     * previous one.
     */
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public CALImageTouchView(Context context, PhotoSlot photoSlot) {
        super(context);
        this.photoSlot = photoSlot;
        setTag(photoSlot.slotName);
        // Matrix scaling is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event, so it is multiplied into
                // the current scale.
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) tapListener.onTapped(CALImageTouchView.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) tapListener.onDoubleTapped(CALImageTouchView.this);
                return true;
            }
        });
    }

    public PhotoSlot getPhotoSlot() {
        return photoSlot;
    }

    public void setImageMeta(CALPhotoEditHelperBase.ImageMeta meta) {
        this.meta = meta;
        updateMatrix();
    }

    /** Moves the photo by dx, dy pixels of the slot. */
    public void moveBy(float dx, float dy) {
        // Before layout the size is zero, and dividing by it would be undefined.
        if (getWidth() == 0 || getHeight() == 0) return;
        // Offsets are stored as fractions of the view, so dragging 100 pixels in a 400-pixel-wide
        // view adds 0.25.
        meta.offsetX += dx / getWidth();
        meta.offsetY += dy / getHeight();
        changed();
    }

    /** Zooms the photo by factor, between filling the slot and MAX_SCALE times that. */
    public void zoomBy(float factor) {
        // For example, scale 4 times 1.5 gives 6, clamped to 5; scale 1 times 0.8 gives 0.8,
        // raised to 1 so the photo never stops covering the slot.
        meta.scale = Math.max(1f, Math.min(MAX_SCALE, meta.scale * factor));
        changed();
    }

    public void flipBitmapH() {
        meta.flipH = !meta.flipH;
        changed();
    }

    public void flipBitmapV() {
        meta.flipV = !meta.flipV;
        changed();
    }

    public void rotateRCCW90() {
        // Adding 270 modulo 360 turns a quarter counter-clockwise: 0 becomes 270, then 180.
        meta.rotation = (meta.rotation + 270) % 360;
        changed();
    }

    /** Turns the grey filter on or off. */
    public void filterEffectBitmap() {
        meta.grayscale = !meta.grayscale;
        changed();
    }

    public void setParentForceInterceptTouchEvent(boolean force) {
        parentForceIntercept = force;
    }

    private void changed() {
        updateMatrix();
        if (touchListener != null) touchListener.onImageTouched();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off the view behaves as a plain image view.
        if (!gesturesEnabled) return super.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // When the parent forces interception, taps still register but drags and zooms are
        // ignored, and the event is still consumed.
        if (parentForceIntercept) return true;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over the drag once a finger is down on the
                // photo.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger outside a zoom moves the photo; the position is still
                // updated otherwise so the next drag starts without a jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) moveBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from a remaining one: if pointer 0
                // lifted use 1, otherwise use 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Fills the slot with the photo (turned and flipped), zoomed by scale around its centre and shifted by the offsets. */
    public void updateMatrix() {
        Drawable drawable = getDrawable();
        // Nothing can be placed until both a drawable and a laid-out size exist.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || meta == null) return;
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) return;
        boolean turned = meta.rotation % 180 != 0;
        // The larger ratio makes the photo cover the slot; a 600 x 600 photo in a 300 x 200 view
        // gives max(0.5, 0.33) = 0.5. A quarter turn swaps the photo's sides first.
        float fill = Math.max(getWidth() / (turned ? dh : dw), getHeight() / (turned ? dw : dh)) * meta.scale;
        Matrix matrix = new Matrix();
        // Moving the photo's centre to the origin makes the rotation, zoom and flips act around
        // that centre.
        matrix.postTranslate(-dw / 2f, -dh / 2f);
        matrix.postRotate(meta.rotation);
        matrix.postScale(meta.flipH ? -fill : fill, meta.flipV ? -fill : fill);
        // Finally the centre goes to the view's centre, shifted by the offsets times the view's
        // size.
        matrix.postTranslate(getWidth() / 2f + meta.offsetX * getWidth(), getHeight() / 2f + meta.offsetY * getHeight());
        setImageMatrix(matrix);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 removes all colour, giving the grey filter.
        grey.setSaturation(0);
        setColorFilter(meta.grayscale ? new ColorMatrixColorFilter(grey) : null);
    }
}
