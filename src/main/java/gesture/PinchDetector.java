package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows a two-finger gesture: on every move it tells the listener how many degrees the line
 * between the fingers turned since the last move (positive when it turned counter-clockwise on screen).
 */
public class PinchDetector {
    /** Hears the turns of a two-finger gesture. */
    public static class PinchListener {
        public void onRotate(PinchDetector detector) {
        }
    }

    public boolean gestureInProgress;
    private final PinchListener listener;
    private float lastAngle;
    private float rotationDelta;

    public PinchDetector(Context context, PinchListener listener) {
        this.listener = listener;
    }

    /** Called while no gesture is in progress: a second finger starts one. */
    public void handleStartEvent(MotionEvent event, int actionCode) {
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            lastAngle = angle(event);
            gestureInProgress = true;
        }
    }

    /** Called during a gesture: moves report turns, a lifted finger ends it. */
    public void handleProgressEvent(MotionEvent event, int actionCode) {
        if (actionCode == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            float angle = angle(event);
            rotationDelta = lastAngle - angle;
            if (rotationDelta > 180) rotationDelta -= 360;
            if (rotationDelta < -180) rotationDelta += 360;
            lastAngle = angle;
            listener.onRotate(this);
        } else if (actionCode == MotionEvent.ACTION_POINTER_UP || actionCode == MotionEvent.ACTION_UP
                || actionCode == MotionEvent.ACTION_CANCEL) {
            gestureInProgress = false;
        }
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
