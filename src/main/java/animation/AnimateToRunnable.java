/*
 * Animates an ImageTouchView's matrix over 500 ms by posting itself back onto the view once per
 * step. Each run takes its progress from the clock time since startTime, eases it through the
 * interpolator and builds the frame from startMatrix. Once time is up, it sets the exact target
 * matrix and clears the owner's animating flag, which ends the loop.
 */
package animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.alnoro.jallator.workflow.pages.edit.ImageTouchView;

/**
 * One frame of the image's settle animation (500 ms): from the start matrix it moves by (dx, dy),
 * scales and turns by the given angle about the moving center, and ends on the exact target.
 */
public class AnimateToRunnable implements Runnable {
    private static final int DURATION = 500;
    private final ImageTouchView owner;
    private final long startTime;
    private final Interpolator interpolator;
    private final float dx, dy, scale, angle;
    private final PointF center;
    private final Matrix startMatrix, target;
    private final ImageTouchView view;

    public AnimateToRunnable(ImageTouchView owner, long startTime, Interpolator interpolator, float dx, float dy, float scale,
                             PointF center, float angle, Matrix startMatrix, ImageTouchView view, Matrix target) {
        this.owner = owner;
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.dx = dx;
        this.dy = dy;
        this.scale = scale;
        this.center = center;
        this.angle = angle;
        this.startMatrix = startMatrix;
        this.view = view;
        this.target = target;
    }

    @Override
    public void run() {
        // Progress comes from elapsed time rather than a frame count, so a late frame skips ahead:
        // 250 ms after the start, t is 0.5.
        float t = (System.currentTimeMillis() - startTime) / (float) DURATION;
        float ti = interpolator.getInterpolation(Math.min(t, 1f));
        if (t >= 1f) {
            view.setImageMatrix(target);
            owner.animating = false;
            return;
        }
        Matrix tm = new Matrix();
        tm.postTranslate(dx * ti, dy * ti);
        // The scale moves from 1 to the target scale with the eased progress: a target of 2 at ti
        // 0.5 gives 1.5.
        float tScale = (scale - 1) * ti + 1;
        tm.postScale(tScale, tScale, center.x + dx * ti, center.y + dy * ti);
        tm.postRotate(angle * ti, center.x + dx * ti, center.y + dy * ti);
        // The translate, scale and rotate built above are applied after startMatrix, so they move
        // the already placed image in view coordinates.
        tm.preConcat(startMatrix);
        view.setImageMatrix(tm);
        view.post(this);
    }
}
