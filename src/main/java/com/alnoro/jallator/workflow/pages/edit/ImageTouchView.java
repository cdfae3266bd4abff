/*
 * An Android image view that lets the user drag, pinch-zoom and twist a photo inside a frame,
 * keeping the layout in a PhotoEditHelper's meta and turning it into the displayed matrix with
 * buildMatrix. Touch events flow through TouchListener.onTouch, which picks a mode, edits meta
 * (or, for rotation, only the displayed matrix) and, when fingers lift, snaps rotation to quarter
 * turns, fits the photo, caps the zoom and animates to the result. Flips, quarter rotations and
 * filter toggles also edit meta and then animate or redraw. Each setImageMatrix call recomputes
 * debug face rectangles from meta, which onDraw paints when a preference enables them.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import com.alnoro.jallator.info.DeveloperPreferences;
import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView;
import com.zalrolix.fplib.mode.WDFace;

import java.util.ArrayList;

import animation.AnimateToRunnable;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import device.DeviceUtils;
import gesture.PinchDetector;

public class ImageTouchView extends AppCompatImageView {

    // For debug face rectangle
    public ArrayList faceRects = null;
    /**
     * One paint for every debug rectangle: getFaceRect and onDraw both change its colour and
     * style, so whatever was set last carries into the next frame.
     */
    public Paint faceRectPaint;
    public WDFace face = null;
    public RectF faceBounds = null;

    public interface ImageChangeListener {
        void imageChanged(View image);
    }

    /**
     * Told by setTouchMode whether any gesture mode other than 0 is active.
     */
    public interface GestureCallback {
        void onStateChanged(boolean isGestureInOperation);
    }

    public interface OnImageClickListener {
        void onClick();
    }


    /**
     * Static, so setMaxZoom changes the cap for every ImageTouchView at once; it is a ratio of
     * meta.zoom to the default meta's zoom, enforced when two fingers lift.
     */
    public static float maxZoom = 3f;

    /**
     * Receives rotation from the PinchDetector; the delta is subtracted, so rotationAngle runs
     * opposite to the detector's sign, and it only changes while scaleEnabled lets the detector
     * see events.
     */
    public final class ScaleListener extends PinchDetector.PinchListener {
        @Override
        public final void onRotate(PinchDetector detector) {
            rotationAngle -= detector.getRotationDelta();
        }
    }

    public final class TouchListener implements OnTouchListener {

        /**
         * Masked action of the last event onTouch finished with; ACTION_POINTER_UP here makes the
         * next ACTION_UP, or the next single-finger drag move, re-anchor lastPoint and return
         * early instead of moving the image.
         */
        public int pointerState;
        /**
         * Applied to the view at the end of each event that leaves the switch; every move branch
         * rebuilds it from meta, so it never accumulates changes by itself.
         */
        public Matrix workMatrix = new Matrix();
        public int touchMode = 0;  // 1-drag; 2-zoom; 3-rotation
        public PointF lastPoint = new PointF();
        public PointF zoomMidPoint = new PointF();
        /**
         * Finger spacing at the last pointer down or the last zoom step; zoom factors are spacing
         * divided by this. The start value 1 is what spacing returns for a single pointer.
         */
        public float lastSpacing = 1f;
        public float initialSpacing = 0f; // spacing when the second finger touches the screen
        /**
         * Set once a zoom has moved the fingers more than 1.5 touch slops away from
         * initialSpacing; while it is set and the mode is zoom, rotation cannot take over.
         */
        public boolean skipZoom = false;

        public PointF downPoint = null;

        public TouchListener() {
        }

        /**
         * Every mode change goes through here so the callback learns whether a gesture is active;
         * it fires even when the mode is unchanged.
         */
        public final void setTouchMode(int newMode) {
            touchMode = newMode;

            if (gestureCallback != null)
                gestureCallback.onStateChanged(newMode != 0);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(final View imageTouchView, MotionEvent event) {

            // Without a helper there is no meta to edit, so only the point is tracked and false is
            // returned, leaving the event unconsumed.
            if (maskHelper == null) {
                setPoint(lastPoint, event);
                return false;
            }

            // The event is still consumed; lastPoint is refreshed so the first drag after the
            // animation measures its delta from a current point.
            if (animating) { // the view is already animating. so ingore touches
                setPoint(lastPoint, event);
                return true;
            }

            // The detector has to see every event to track its rotation delta, including those
            // handled below. An IllegalArgumentException from it is printed and the event still
            // goes on to the mode logic.
            if (scaleEnabled) {
                int scaleAction = event.getAction() & MotionEvent.ACTION_MASK;
                try {
                    if (!scaleDetector.gestureInProgress)
                        scaleDetector.handleStartEvent(event, scaleAction);
                    else
                        scaleDetector.handleProgressEvent(event, scaleAction);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // Raw screen positions are compared with downRawX and downRawY in ACTION_MOVE to
            // decide when a single finger starts dragging.
            rawX = (int) event.getRawX();
            rawY = (int) event.getRawY();

            ImageTouchView v = (ImageTouchView) imageTouchView;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_DOWN count = " + event.getPointerCount());
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();

                    // The gesture starts from the matrix meta describes, and lastPoint anchors the
                    // first drag delta.
                    workMatrix.set(maskHelper.buildMatrix(maskHelper.meta));
                    lastPoint.set(event.getX(), event.getY());

                    // ACTION_DOWN normally carries one pointer, so the mode is usually chosen
                    // later in ACTION_MOVE.
                    if (event.getPointerCount() > 1) {
                        setTouchMode(1);
                    }
                    animStartTime = System.currentTimeMillis();

                    downPoint = lastPoint;

                    break;

                case MotionEvent.ACTION_UP:
                    skipZoom = false;
                    initialSpacing = 0f;

                    // pointerState is only set to ACTION_POINTER_UP after a two-finger lift has
                    // already snapped, fitted and animated the photo, so this final lift just
                    // resets pointerState and lastPoint and returns.
                    if (pointerState == MotionEvent.ACTION_POINTER_UP) {
                        pointerState = MotionEvent.ACTION_UP;
                        setPoint(lastPoint, event);

                        Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
                        return true;
                    }


                    Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_UP count = " + event.getPointerCount());

                    // The current matrix is compared with the fitted one, and an animation is
                    // started only when they differ.
                    Matrix oldMatrix = v.getImageMatrix();

                    if (maskHelper.meta != null) {
                        maskHelper.fitPhotoToFrame();
                    }

                    Matrix newMatrix = maskHelper.buildMatrix(maskHelper.meta);
                    if (!newMatrix.equals(oldMatrix)) {
                        animateTo(newMatrix, true);
                    }

                    // Control then falls into the ACTION_POINTER_UP case; an ACTION_UP carries one
                    // pointer, so that case only records the point and notifies
                    // imageChangeListener.
                    setTouchMode(0);
                    // fall through: finish like a pointer up
                case MotionEvent.ACTION_POINTER_UP:

                    // Only a lift that leaves one finger (two pointers in the event) runs the
                    // snapping and fitting below; with three or more fingers down, or after
                    // ACTION_UP, the view just updates lastPoint and reports a change.
                    if (event.getPointerCount() != 2) {
                        setPoint(lastPoint, event);

                        if (imageChangeListener != null)
                            imageChangeListener.imageChanged(imageTouchView);
                        return true;
                    }

                    if (event.getPointerCount() == 2) {
                        skipZoom = false;
                        initialSpacing = 0f;
                    }

                    Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());

                    // The mode is read before it is reset, so rotation snapping runs only when the
                    // gesture ended in rotate mode (3).
                    int lastTouchMode = touchMode;
                    setTouchMode(0);
                    oldMatrix = v.getImageMatrix();

                    float cX, cY;

                    Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate before--->>> 0");

                    // snap the rotation angle and apply the matching quarter turns
                    int lockRotationAngle;
                    if (lastTouchMode == 3) { // Rotate
                        // Folds the whole-degree angle into (-360, 0]: the cast binds before %,
                        // and Java's remainder keeps the dividend's sign. For 30, 30 - 360 = -330
                        // and -330 % 360 = -330; -70 stays -70; 0 stays 0. Every value in that
                        // range matches exactly one branch below.
                        lockRotationAngle = ((int) rotationAngle % 360 - 360) % 360;

                        // Each branch applies, through maskHelper.rotateCounterClockwise, the
                        // quarter turns the angle is nearest to (the first boundary is -50 rather
                        // than -45) and keeps the leftover, negated, for the animation. Traced:
                        // -70 gives one turn and -70 + 90 = 20, so -20; -330 gives no turn and
                        // -(-330 + 360) = -30; -10 gives 10.
                        if (lockRotationAngle > -50 && lockRotationAngle <= 0) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "-45");
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -360 && lockRotationAngle <= -315) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "--360 -315");
                            lockRotationAngle += 360;
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -90 && lockRotationAngle <= -50) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "--90 -50");
                            maskHelper.rotateCounterClockwise();
                            lockRotationAngle += 90;
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -135 && lockRotationAngle <= -90) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "---135 -50");
                            maskHelper.rotateCounterClockwise();
                            lockRotationAngle += 90;
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -180 && lockRotationAngle <= -135) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "---180 -135");
                            maskHelper.rotateCounterClockwise();
                            maskHelper.rotateCounterClockwise();
                            lockRotationAngle += 180;
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -225 && lockRotationAngle <= -180) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "---225 -180");
                            maskHelper.rotateCounterClockwise();
                            maskHelper.rotateCounterClockwise();
                            lockRotationAngle += 180;
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -270 && lockRotationAngle <= -225) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "---270 -225");
                            maskHelper.rotateCounterClockwise();
                            maskHelper.rotateCounterClockwise();
                            maskHelper.rotateCounterClockwise();
                            lockRotationAngle += 270;
                            lockRotationAngle = -lockRotationAngle;
                        } else if (lockRotationAngle > -315 && lockRotationAngle <= -270) {
                            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> " + "---315 -270");
                            maskHelper.rotateCounterClockwise();
                            maskHelper.rotateCounterClockwise();
                            maskHelper.rotateCounterClockwise();
                            lockRotationAngle += 270;
                            lockRotationAngle = -lockRotationAngle;
                        }
                    } else {
                        lockRotationAngle = 0;
                    }

                    Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate after--->>> " + lockRotationAngle);

                    // Fitting runs for every two-finger lift, not only after rotation, so drags
                    // and zooms also end with the fitted layout.
                    maskHelper.fitPhotoToFrame();

                    PhotoEditHelper.ImageMeta defaultMeta = maskHelper.createDefaultMeta();
                    PhotoEditHelper.ImageMeta meta = maskHelper.meta;

                    // Zoom is measured against a freshly built default meta, so maxZoom limits
                    // magnification over the default meta's zoom rather than the raw zoom value.
                    float cScale = meta.zoom / defaultMeta.zoom;

                    cX = getWidth() / 2.0f;
                    cY = getHeight() / 2.0f;

                    float maxScale = ImageTouchView.maxZoom;


                    // limit the zoom to maxZoom
                    if (cScale >= maxScale) {
                        // The factor makes meta.zoom times it equal defaultMeta.zoom times
                        // maxScale: with default 0.5, current 2.0 and maxZoom 3, cScale is 4 and
                        // the factor is 0.5 * 3 / 2.0 = 0.75, giving 1.5. The photo is fitted
                        // again because the zoom changes its layout.
                        maskHelper.zoomAround(new PointF(cX, cY), defaultMeta.zoom * maxScale / meta.zoom);
                        maskHelper.fitPhotoToFrame();
                    }


                    newMatrix = maskHelper.buildMatrix(maskHelper.meta);

                    // The live twist is cleared here; the quarter turns are now in meta and only
                    // lockRotationAngle's leftover is passed to the animation.
                    rotationAngle = 0;
                    if (!newMatrix.equals(oldMatrix)) {
                        // Same decomposition as animateTo: diff maps the current matrix onto the
                        // target, the length of the mapped unit x-vector is the scale (the divisor
                        // is 1), and the shift of the view centre gives the translation.
                        Matrix startMatrix = new Matrix(getImageMatrix());
                        int width = getWidth();
                        int height = getHeight();
                        PointF center = new PointF(width / 2f, height / 2f);
                        Matrix inv = new Matrix();
                        Matrix diff = new Matrix(newMatrix);
                        startMatrix.invert(inv);
                        diff.preConcat(inv);
                        float[] unit = new float[]{0, 0, 1, 0, 0, 1};
                        float[] mapped = new float[6];
                        diff.mapPoints(mapped, unit);
                        float mx = mapped[2] - mapped[0];
                        float my = mapped[3] - mapped[1];
                        double r = Math.sqrt(my * my + mx * mx);
                        float ux = unit[2] - unit[0];
                        float uy = unit[3] - unit[1];
                        float scale = (float) (r / Math.sqrt(uy * uy + ux * ux));
                        float displayRotationAngle = lockRotationAngle == -1 ? 0 : lockRotationAngle;
                        float[] pt = new float[]{center.x, center.y};
                        diff.mapPoints(pt);
                        float dx = pt[0] - center.x;
                        float dy = pt[1] - center.y;
                        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                        long startTime = System.currentTimeMillis();
                        // Set before posting so onTouch swallows touches from this point;
                        // AnimateToRunnable receives the start and target matrices and the
                        // leftover rotation.
                        animating = true;
                        post(new AnimateToRunnable(ImageTouchView.this, startTime, interpolator, dx, dy, scale, center,
                                displayRotationAngle, startMatrix, ImageTouchView.this, newMatrix));
                    }

                    // Recording ACTION_POINTER_UP here is what makes the following ACTION_UP, or
                    // the first single-finger drag move, return early.
                    pointerState = event.getAction() & MotionEvent.ACTION_MASK;
                    setPoint(lastPoint, event);

                    if (imageChangeListener != null)
                        imageChangeListener.imageChanged(imageTouchView);

                    return true;

                case MotionEvent.ACTION_MOVE:


                    // Spacing of the first two pointers, or 1 with a single pointer.
                    float spacing = spacing(event);

                    // start dragging once a single finger moves beyond the touch slop
                    if (Math.abs(downRawX - rawX) > touchSlop || Math.abs(downRawY - rawY) > touchSlop){
                        {
                            // The distance is from the original ACTION_DOWN position, not the
                            // previous event, so once past the slop every later single-finger move
                            // stays in drag mode.
                            if (event.getPointerCount() == 1){
                                setTouchMode(1);
                            }
                        }
                    }


                    // Once rotate mode is chosen, spacing changes no longer switch to zoom.
                    // lastSpacing only updates on pointer down and zoom steps, so with a slop of
                    // 24 px, fingers landing 200 px apart start zooming past 224 or below 176.
                    if (touchMode != 3) {
                        if (event.getPointerCount() > 1){

                            float delta = Math.abs(lastSpacing - spacing);
                            if (delta > touchSlop){
                                setTouchMode(2);
                            }
                        }

                    }

                    // don't rotate if the user is clearly zooming
                    float delta = Math.abs( initialSpacing - spacing);
                    // The lockout uses 1.5 slops from the spacing when the second finger landed:
                    // with a slop of 24, a change of more than 36 px.
                    if (touchMode == 2 && delta > touchSlop * 1.5f) {
                        skipZoom = true;
                    }


                    // rotationAngle is in degrees; past 5 either way rotate mode takes over unless
                    // a clear zoom is in progress, and skipZoom is cleared when it does.
                    if (event.getPointerCount() > 1 && Math.abs(rotationAngle) > 5f) {
                        if (!skipZoom || touchMode != 2) {
                            skipZoom = false;
                            setTouchMode(3);

                        }
                    }

                    if (touchMode == 1) { //drag
                        // The first single-finger move after a two-finger lift only re-anchors
                        // lastPoint and returns, so the image does not move on that event;
                        // pointerState becomes ACTION_UP so later moves drag normally.
                        if (pointerState == MotionEvent.ACTION_POINTER_UP) {
                            pointerState = MotionEvent.ACTION_UP;
                            setPoint(lastPoint, event);

                            Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
                            return true;
                        }
                        Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_MOVE --- DRAG , count = " + event.getPointerCount());
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;
                        // Deltas in view pixels are added to meta's offsets, and the displayed
                        // matrix is rebuilt from meta.
                        maskHelper.meta.offsetX += dx;
                        maskHelper.meta.offsetY += dy;
                        workMatrix = maskHelper.buildMatrix(maskHelper.meta);
                        lastPoint = new PointF(event.getX(), event.getY());
                    } else if (touchMode == 2) { //zoom

                        Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_MOVE --- ZOOM , count = " + event.getPointerCount());

                        // Spacing of 10 px or less is skipped, so a near-zero lastSpacing is never
                        // adopted. The factor is relative to the previous step: 200 px to 220 px
                        // gives 1.1, applied around the midpoint stored at the previous step,
                        // which is then updated.
                        if (spacing > 10f) {
                            float scale = spacing / lastSpacing;

                            maskHelper.zoomAround(new PointF(zoomMidPoint.x, zoomMidPoint.y), scale);


                            midPoint(zoomMidPoint, event);
                            workMatrix = maskHelper.buildMatrix(maskHelper.meta);
                            lastSpacing = spacing;
                        }
                    } else if (touchMode == 3) {  //rotate

                        // Rotation does not touch meta: the meta matrix is rotated by
                        // rotationAngle about the view centre and shown directly, and the angle
                        // only reaches meta when the fingers lift.
                        midPoint(zoomMidPoint, event);
                        workMatrix = maskHelper.buildMatrix(maskHelper.meta);
                        lastPoint = new PointF(event.getX(), event.getY());

                        float px = getWidth() / 2f;
                        float py = getHeight() / 2f;

                        workMatrix.postRotate(rotationAngle, px, py);

                        v.setImageMatrix(workMatrix);
                    } else if (touchMode == 0) {

                        // Idle mode keeps workMatrix and lastPoint in step with meta, so the first
                        // real drag starts from the current position.
                        workMatrix = maskHelper.buildMatrix(maskHelper.meta);
                        lastPoint = new PointF(event.getX(), event.getY());
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN: //Multiple fingers is on screen.

                    // initialSpacing is recorded once per gesture, when the second finger lands;
                    // it goes back to 0 on ACTION_UP, ACTION_CANCEL and a lift that leaves one
                    // finger.
                    if (event.getPointerCount() == 2 && initialSpacing == 0f) {
                        //Two fingers so set initial spacing between fingers.
                        initialSpacing = spacing(event);
                    }


                    lastSpacing = spacing(event);
                    // The pivot only moves when the fingers are more than 10 px apart; the mode
                    // resets to 0 so ACTION_MOVE chooses zoom, rotate or drag afresh.
                    if (lastSpacing > 10f)
                        midPoint(zoomMidPoint, event);
                    setTouchMode(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    skipZoom = false;
                    initialSpacing = 0f;
                    Logger.debug("ImageTouchView", "ImageTouchView - onTouch--->>>ACTION_CANCEL count = " + event.getPointerCount());

                    break;
            }

            // Each event that leaves the switch applies workMatrix, which through setImageMatrix
            // also refreshes the debug face rectangles.
            v.setImageMatrix(workMatrix);
            pointerState = event.getAction() & MotionEvent.ACTION_MASK;
            setPoint(lastPoint, event);

            return true;
        }


        public static void setPoint(PointF p, MotionEvent e) {
            p.set(e.getX(), e.getY());
        }

        /**
         * Distance between pointers 0 and 1 only; with one pointer it returns 1, the same value
         * lastSpacing starts at.
         */
        public static float spacing(MotionEvent e) {
            if (e.getPointerCount() < 2)
                return 1f;
            float dx = e.getX(0) - e.getX(1);
            float dy = e.getY(0) - e.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Zoom pivot: with two or more pointers it halves the sum of the first two pointer
         * positions after subtracting the view's own x and y from that sum.
         */
        public final void midPoint(PointF p, MotionEvent e) {
            if (e.getPointerCount() < 2)
                p.set(e.getX(0) / 2, e.getY(0) / 2);
            else {
                float x = e.getX(0) + e.getX(1) - getX();
                float y = e.getY(0) + e.getY(1) - getY();
                p.set(x / 2, y / 2);
            }
        }
    }


    /**
     * Owns the photo layout (meta, bitmap size, faces, crop offset); while it is null, touches are
     * not consumed and the flip, rotate and filter actions return at once.
     */
    public PhotoEditHelper maskHelper;
    /**
     * True from the start of an animateTo or two-finger-lift animation; onTouch swallows every
     * event while it is set, and animateTo clears it on its last frame.
     */
    public boolean animating = false;
    /**
     * In this class only setImageBitmap assigns it, so filters are rebuilt from the original
     * drawable rather than from an already filtered one.
     */
    public BitmapDrawable imageDrawable = null;
    public ImageChangeListener imageChangeListener = null;
    public GestureCallback gestureCallback = null;
    public TouchListener touchListener = new TouchListener();
    public long animStartTime = 0; // time of the last touch down
    public PinchDetector scaleDetector;
    /**
     * False by default; while false the PinchDetector never sees events, so rotationAngle stays 0
     * and rotate mode is never entered.
     */
    public boolean scaleEnabled = false;
    public int touchSlop = 0; // distance a touch may move before it counts as a drag
    /**
     * Filter currently shown: 0 original, 1 grayBitmap, 2 sepiaBitmap, copied from or written to
     * meta.filterEffect after each set or toggle.
     */
    public int filterMode = 0;


    /**
     * Live twist in degrees, accumulated from the detector during a gesture and reset to 0 after a
     * two-finger lift.
     */
    public float rotationAngle = 0f;

    public PhotoEditHelper getMaskHelper() {
        return maskHelper;
    }

    public void setImageOnClickListener(OnImageClickListener l) {
    }

    public void setSrcRect(RectF f) {
    }

    public void setDstMargins(float[] margins) {
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * When set, the parent is allowed to intercept touch events.
     */
    public boolean parentForceIntercept = false;

    public void setParentForceInterceptTouchEvent(boolean forceIntercept) {
        parentForceIntercept = forceIntercept;
    }

    // Keeps the parent from intercepting touches and routes multi-touch events to the touch listener
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Unless parentForceIntercept is set, each event asks the parent not to intercept, so a
        // scrolling parent cannot take over a drag. Multi-pointer events go straight to
        // touchListener and skip the normal View path; single-pointer ones take it (an attached
        // OnTouchListener, then onTouchEvent).
        if (getParent() != null && (!this.parentForceIntercept))
            getParent().requestDisallowInterceptTouchEvent(true);
        if (ev.getPointerCount() > 1) {
            return touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public void setGestureListener(GestureCallback listener) {
        this.gestureCallback = listener;
    }

    public void setImageChangeListener(ImageChangeListener listener) {
        this.imageChangeListener = listener;
    }


    public ImageTouchView(Context context) {
        super(context);
        initGestureDetectors(context);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetectors(context);
    }

    public ImageTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetectors(context);
    }

    /**
     * Called by all three constructors: sets up the pinch detector, the platform touch slop in
     * pixels and the debug paint, which starts as a yellow 1 dp stroke.
     */
    public final void initGestureDetectors(Context context) {
        scaleDetector = new PinchDetector(context, new ScaleListener());
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();

        // Create rect paint
        faceRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        faceRectPaint.setStyle(Paint.Style.STROKE);
        faceRectPaint.setColor(Color.YELLOW);
        faceRectPaint.setStrokeWidth(DeviceUtils.dp2px(1));
    }

    /**
     * Maps face data from bitmap pixels into view coordinates with the matrix built from meta, not
     * the matrix being set, so during live rotation and animation frames the rectangles follow
     * meta.
     */
    private void getFaceRect() {
        if (maskHelper == null || maskHelper.bitmapSize == null)
            return;

        Matrix matrix = maskHelper.buildMatrix(maskHelper.meta);

        faceRects = null;
        faceBounds = null;

        // Without a crop offset or a main face, only an optional filled marker is produced,
        // covering a tenth of each side from the bitmap's top-left corner (400 x 300 for a 4000 x
        // 3000 bitmap). It is yellow when either crop coordinate is -1, red when neither is -1 but
        // one is -2, and absent otherwise or when cropOffset is null.
        if (maskHelper.cropOffset == null || (maskHelper.face == null)) {
            faceRects = new ArrayList<>();
            PointF crop = maskHelper.cropOffset;
            if (crop == null)
                return;
            int bitmapWidth = (int) maskHelper.bitmapSize.width;
            int bitmapHeight = (int) maskHelper.bitmapSize.height;

            if (crop.x != -1f && crop.y != -1f) {
                if (crop.x != -2f && crop.y != -2f) {
                    return;
                }
                faceRectPaint.setColor(Color.RED);
                faceRectPaint.setStyle(Paint.Style.FILL);
                RectF rect = new RectF(0, 0, bitmapWidth * 0.1f, bitmapHeight * 0.1f);
                matrix.mapRect(rect);
                faceRects.add(rect);
                return;
            }
            faceRectPaint.setColor(Color.YELLOW);
            faceRectPaint.setStyle(Paint.Style.FILL);
            RectF rect = new RectF(0, 0, bitmapWidth * 0.1f, bitmapHeight * 0.1f);
            matrix.mapRect(rect);
            faceRects.add(rect);
            return;
        }

        // With both present, rectangles are outlines; each face stores its box as fractions of the
        // bitmap size, so x = 0.25 on a 4000 px wide bitmap gives a left edge of 1000.
        faceRectPaint.setStyle(Paint.Style.STROKE);

        if (maskHelper.faces != null && maskHelper.faces.size() > 0) {
            faceRects = new ArrayList<RectF>();
            for (WDFace face : maskHelper.faces) {
                int bitmapWidth = (int) maskHelper.bitmapSize.width;
                int bitmapHeight = (int) maskHelper.bitmapSize.height;
                float left = (float) face.x * bitmapWidth;
                float top = (float) face.y * bitmapHeight;
                float right = (float) (face.width * bitmapWidth + face.x * bitmapWidth);
                float bottom = (float) (face.height * bitmapHeight + face.y * bitmapHeight);
                RectF dst = new RectF(left, top, right, bottom);
                matrix.mapRect(dst);
                faceRects.add(dst);
            }
            faceRectPaint.setColor(Color.YELLOW);
        }

        // The main face's box is widened by 1 dp plus 1 px on each side and clamped to the bitmap
        // before mapping; onDraw paints it red.
        if (maskHelper.face != null) {
            this.face = maskHelper.face;
            int bitmapWidth = (int) maskHelper.bitmapSize.width;
            int bitmapHeight = (int) maskHelper.bitmapSize.height;
            float left = Math.max((float) this.face.x * bitmapWidth - DeviceUtils.dp2px(1) - 1, 0);
            float top = Math.max((float) this.face.y * bitmapHeight - DeviceUtils.dp2px(1) - 1, 0);
            float right = Math.min((float) (this.face.width * bitmapWidth + this.face.x * bitmapWidth + DeviceUtils.dp2px(1) + 1.0), bitmapWidth);
            float bottom = Math.min((float) (this.face.height * bitmapHeight + this.face.y * bitmapHeight + DeviceUtils.dp2px(1) + 1.0), bitmapHeight);
            faceBounds = new RectF(left, top, right, bottom);
            matrix.mapRect(faceBounds);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The cast relies on the drawable set from a bitmap being a BitmapDrawable; this copy is
        // what the filters start from.
        imageDrawable = (BitmapDrawable) getDrawable();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Face rectangles are recomputed before the matrix is applied, so the redraw that follows
        // sees both together.
        getFaceRect();
        super.setImageMatrix(matrix);
    }

    /**
     * Based on input crop mode, set the background of the view
     */
    public void setCustomPhotoViewMode(CustomPhotoView.ViewMode viewMode) {
        // Depends on the enum's declaration order: the mode at ordinal 2 gets the configured space
        // colour and any other is transparent, so reordering ViewMode changes this.
        // Color.parseColor throws on a string it cannot parse.
        if (viewMode.ordinal() != 2) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.parseColor(DeveloperPreferences.getSpaceColor()));
        }
    }


    public void setInitialMaskHelper(PhotoEditHelper maskHelper) {
        // Clears old face rectangles, restores the unfiltered drawable and applies the new meta's
        // matrix before filtering; the filter is applied only when meta.filterEffect differs from
        // filterMode.
        resetFaceInfo();

        this.maskHelper = maskHelper;
        PhotoEditHelper.ImageMeta meta = maskHelper.meta;
        setImageDrawable(imageDrawable);
        setImageMatrix(this.maskHelper.buildMatrix(meta));
        int newFilterMode = meta.filterEffect;
        if (newFilterMode != filterMode) {
            if (newFilterMode == 1)
                setImageDrawable(PhotoEditHelper.grayBitmap(getResources(), (BitmapDrawable) getDrawable()));
            else if (newFilterMode == 2)
                setImageDrawable(PhotoEditHelper.sepiaBitmap(getResources(), (BitmapDrawable) getDrawable()));
            filterMode = meta.filterEffect;
        }
    }

    public void setInitialMaskHelper_AlwaysApplyFilter(PhotoEditHelper maskHelper) {
        // Same as setInitialMaskHelper except that the gray or sepia filter is applied whenever
        // meta.filterEffect is 1 or 2, even when filterMode already matches it.
        resetFaceInfo();

        this.maskHelper = maskHelper;
        PhotoEditHelper.ImageMeta meta = maskHelper.meta;
        setImageDrawable(imageDrawable);
        setImageMatrix(this.maskHelper.buildMatrix(meta));
        int newFilterMode = meta.filterEffect;
        if (newFilterMode == 1)
            setImageDrawable(PhotoEditHelper.grayBitmap(getResources(), (BitmapDrawable) getDrawable()));
        else if (newFilterMode == 2)
            setImageDrawable(PhotoEditHelper.sepiaBitmap(getResources(), (BitmapDrawable) getDrawable()));
        filterMode = meta.filterEffect;
    }

    /**
     * Toggles between the gray filter and the original colors
     */
    public final void filterEffectBitmap() {
        if (maskHelper == null)
            return;

        // Starts from the unfiltered drawable each time, so filters never stack. From 0 it goes to
        // gray (1); from 1 or 2 it goes back to colour (0). The new mode is written to both
        // filterMode and meta.filterEffect.
        PhotoEditHelper.ImageMeta meta = maskHelper.meta;
        setImageDrawable(imageDrawable);
        setImageMatrix(maskHelper.buildMatrix(meta));
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        int newFilterMode;
        BitmapDrawable filtered;
        if (filterMode == 0) {
            newFilterMode = 1;
            filtered = PhotoEditHelper.grayBitmap(getResources(), drawable);
        } else {
            newFilterMode = 0;
            filtered = PhotoEditHelper.colorBitmap(getResources(), drawable);
        }
        filterMode = newFilterMode;
        maskHelper.meta.filterEffect = newFilterMode;
        setImageDrawable(filtered);
    }

    /* Clears the debug face rectangles */
    public final void resetFaceInfo() {
        face = null;
        faceBounds = null;
        faceRects = null;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // Exceptions from the base handler are swallowed, and the event is then reported as not
        // handled.
        try {
            return super.onTouchEvent(event);
        } catch (Exception ignore) {
        }

        return false;
    }

    public int rawX;
    public int rawY;

    public int downRawX;
    public int downRawY;

    /**
     * A 3D flip of the whole view: the camera turns about the chosen axes while being pushed back,
     * and halfway through, when the view is edge-on, the image matrix is swapped to targetMatrix.
     */
    public final class FlipAnimation extends Animation {
        public Camera mCamera;
        public float pivotX;
        public float pivotY;
        public boolean matrixSet;
        public Matrix targetMatrix;
        public boolean rotateX = false;
        public boolean rotateY = true;
        public boolean rotateZ = false;

        public FlipAnimation() {
            // Keeps the final transformation applied after the end; at that point the angle and
            // depth are both 0.
            setFillAfter(true);
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            this.pivotX = width / 2f;
            this.pivotY = height / 2f;
        }

        @Override
        public final void applyTransformation(float interpolatedTime, Transformation t) {
            // angle is 180 * interpolatedTime degrees. From 0.5 on, 180 is subtracted so the
            // second half runs from -90 back to 0 instead of showing the back face: t = 0.25 gives
            // 45, t = 0.75 gives -45. matrixSet makes the swap happen once.
            double radians = interpolatedTime * Math.PI;
            float angle = (float) (180 * radians / Math.PI);

            if (interpolatedTime >= 0.5f) {
                angle -= 180;
                if (!matrixSet) {
                    setImageMatrix(targetMatrix);
                    matrixSet = true;
                }
            }

            Matrix matrix = t.getMatrix();
            mCamera.save();
            // The camera moves back by sin(pi * t) * 150, most at the midpoint; the pre and post
            // translations make the turn pivot on the view's centre.
            mCamera.translate(0, 0, (float) (Math.sin(radians) * 150));
            mCamera.rotateX(rotateX ? angle : 0);
            mCamera.rotateY(rotateY ? angle : 0);
            mCamera.rotateZ(rotateZ ? angle : 0);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
    }

    public FlipAnimation flipAnimation;


    /**
     * flips the bitmap horizontally
     */
    public final void flipBitmapH() {

        if (maskHelper == null)
            return;

        PhotoEditHelper.ImageMeta relativeMeta = maskHelper.toRelativeMeta();
        // relativeMeta.rotation is in radians; within 0.5 of a quarter or three-quarter turn the
        // photo's axes are swapped on screen, so the other flag is toggled to flip it horizontally
        // as seen. The flag changes and refit come first so targetMatrix shows the result.
        if (Math.abs(relativeMeta.rotation - Math.PI / 2) < 0.5 ||
                Math.abs(relativeMeta.rotation - 3 * Math.PI / 2) < 0.5) {
            maskHelper.meta.flippedVertically ^= true;
            maskHelper.fitPhotoToFrame();
        } else {
            maskHelper.meta.flipped ^= true;
            maskHelper.fitPhotoToFrame();
        }

        // One FlipAnimation serves both flip directions; its listener puts back the meta matrix at
        // the end, and the axis flags are set on every call because the other flip may have
        // changed them.
        if (flipAnimation == null) {
            flipAnimation = new FlipAnimation();
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setImageMatrix(maskHelper.buildMatrix(maskHelper.meta));
                }
            });
            flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            flipAnimation.setDuration(500);
        }
        // The view swaps to targetMatrix only halfway through (matrixSet back to false); spinning
        // about Y suits a horizontal flip.
        flipAnimation.targetMatrix = maskHelper.buildMatrix(maskHelper.meta);
        flipAnimation.matrixSet = false;
        flipAnimation.rotateX = false;
        flipAnimation.rotateY = true;
        flipAnimation.rotateZ = false;
        startAnimation(flipAnimation);
    }

    /**
     * flips the bitmap vertically
     */
    public final void flipBitmapV() {

        if (maskHelper == null)
            return;

        // Mirror of flipBitmapH: at a quarter turn the horizontal flag is toggled instead, and the
        // animation spins about X.
        PhotoEditHelper.ImageMeta relativeMeta = maskHelper.toRelativeMeta();
        if (Math.abs(relativeMeta.rotation - Math.PI / 2) < 0.5 ||
                Math.abs(relativeMeta.rotation - 3 * Math.PI / 2) < 0.5) {
            maskHelper.meta.flipped ^= true;
            maskHelper.fitPhotoToFrame();
        } else {
            maskHelper.meta.flippedVertically ^= true;
            maskHelper.fitPhotoToFrame();
        }

        if (flipAnimation == null) {
            flipAnimation = new FlipAnimation();
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setImageMatrix(maskHelper.buildMatrix(maskHelper.meta));
                }
            });
            flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            flipAnimation.setDuration(500);
        }
        flipAnimation.targetMatrix = maskHelper.buildMatrix(maskHelper.meta);
        flipAnimation.matrixSet = false;
        flipAnimation.rotateX = true;
        flipAnimation.rotateY = false;
        flipAnimation.rotateZ = false;
        startAnimation(flipAnimation);
    }

    /**
     * animates the image from its current matrix to the given one
     */
    public final void animateTo(final Matrix toFlip, boolean useLockRotation) {

        // diff = toFlip times the inverse of the start matrix maps the current on-screen geometry
        // to the target. The mapped unit x-vector gives the scale (its length, the divisor being
        // 1) and the rotation (acos of its x part over its length, 0 to 180 degrees with no sign);
        // the shift of the view centre gives the translation.
        final Matrix startMatrix = new Matrix(getImageMatrix());
        int width = getWidth();
        int height = getHeight();
        final PointF center = new PointF(width / 2f, height / 2f);
        Matrix inv = new Matrix();
        final Matrix diff = new Matrix(toFlip);
        float[] iv = new float[6];
        float[] v = new float[]{0, 0, 1, 0, 0, 1};

        startMatrix.invert(inv);
        diff.preConcat(inv);
        diff.mapPoints(iv, v);

        float px = iv[2] - iv[0];
        float py2 = iv[3] - iv[1];
        double r = Math.sqrt(py2 * py2 + px * px);
        float vx = v[2] - v[0];
        float vy = v[3] - v[1];
        final float scale = (float) (r / Math.sqrt(vy * vy + vx * vx));

        double cosTheta = (iv[2] - iv[0]) / r;

        // Also catches NaN: when r is 0 the division gives NaN, NaN < 1 is false, so cosTheta
        // becomes 1 and the angle 0. Values just over 1 from rounding are clamped the same way.
        if (!(cosTheta < 1)) {
            cosTheta = 1;
        }

        final float angle = (float) (Math.acos(cosTheta) / Math.PI * 180);

        float[] pt = new float[]{center.x, center.y};
        diff.mapPoints(pt);

        final float dx2 = pt[0] - center.x;
        final float dy2 = pt[1] - center.y;

        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        final long startTime = System.currentTimeMillis();

        animating = true;
        final ImageTouchView self = this;

        final int duration = 500;

        // Runs once per frame through post: each run puts the translation, then scale and rotation
        // about the moved centre, on top of startMatrix and reposts itself until 500 ms have
        // passed.
        post(new Runnable() {
            @Override
            public void run() {
                float t = (System.currentTimeMillis() - startTime) / (float) duration;
                float ti = interpolator.getInterpolation(Math.min(t, 1f));

                float tx = dx2 * ti;
                float ty = dy2 * ti;
                Matrix tm = new Matrix();
                tm.postTranslate(tx, ty);


                // interpolate the scale from 1 to the target scale
                float tScale = (scale - 1) * ti + 1;


                // For a target scale of 2, ti = 0.5 gives 1.5; scale and rotation pivot on the
                // centre's current, translated position.
                tm.postScale(tScale, tScale, center.x + tx, center.y + ty);

                tm.postRotate(angle * ti, center.x + tx, center.y + ty);
                tm.preConcat(startMatrix);
                // The last frame sets toFlip exactly, so the final matrix is the target whatever
                // the intermediate frames showed; animating is cleared only here.
                if (t < 1f) {
                    self.setImageMatrix(tm);
                    self.post(this);
                } else {
                    self.setImageMatrix(toFlip);
                    animating = false;
                }
                float[] pt2 = new float[]{0, 0};
                tm.mapPoints(pt2);
                Logger.debug("adjust-top", pt2[0] + "," + pt2[1]);
                Logger.debug("adjust", (dx2 * ti) + "," + (dy2 * ti));
            }
        });
    }

    /**
     * rotates the bitmap 90 degrees
     */
    public final void rotateRCCW90() {
        if (maskHelper == null) {
            return;
        }

        // The offsets are rotated 90 degrees about the photo rectangle's centre: with the centre
        // at (500, 500), an offset of (600, 500) becomes (500, 600). meta.rotation then gains pi/2
        // and is normalised, and the photo is fitted and animated.
        RectF photoRect = maskHelper.getPhotoRect();

        PointF origin = new PointF(photoRect.centerX(), photoRect.centerY());

        Matrix m = new Matrix();

        m.postTranslate(-origin.x, -origin.y);
        m.postRotate(90);
        m.postTranslate(origin.x, origin.y);
        float[] ca = new float[2];
        ca[0] = maskHelper.meta.offsetX;
        ca[1] = maskHelper.meta.offsetY;
        m.mapPoints(ca);
        maskHelper.meta.offsetX = ca[0];
        maskHelper.meta.offsetY = ca[1];
        maskHelper.meta.rotation = PhotoEditHelper.normalizeAngle((float) (maskHelper.meta.rotation + Math.PI / 2.0));
        maskHelper.fitPhotoToFrame();
        animateTo(maskHelper.buildMatrix(maskHelper.meta), true);


    }

    /*  Call onDraw on base class and then draw the debug face rectangles */
    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painting depends on the ShowFaceRectOption preference, read on every draw;
        // setImageMatrix keeps the rectangles current either way.
        if (AppPreferences.instance().getBoolean("ShowFaceRectOption", false)) {

            if (faceRects != null && faceRects.size() > 0) {
                // getFaceRect sets FILL only for the crop marker, whose colour must stay; outlines
                // get yellow again because drawing faceBounds in the last frame left the shared
                // paint red.
                if (faceRectPaint.getStyle() != Paint.Style.FILL)
                    faceRectPaint.setColor(Color.YELLOW);
                for (Object faceR : faceRects) {
                    RectF faceRect = (RectF) faceR;
                    canvas.drawRect(faceRect, faceRectPaint);
                }
            }
            if (faceBounds != null) {
                if (faceBounds.width() > 0 && faceBounds.height() > 0) {
                    // faceBounds is drawn red after the face outlines, with whatever style the
                    // paint currently has.
                    faceRectPaint.setColor(Color.RED);
                    canvas.drawRect(faceBounds, faceRectPaint);
                }
            }
        }
    }
}
