package cb;

import android.transition.Slide;
import android.view.Gravity;

/** The slide a screen leaves (down) and comes in (up) with, over the bottom edge. */
public final class TransitionHelper {
    private TransitionHelper() {
    }

    public static Slide createSlideDownAnim() {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(300);
        return slide;
    }

    public static Slide createSlideUpAnim() {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(300);
        return slide;
    }
}
