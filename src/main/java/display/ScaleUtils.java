package display;

import com.alnoro.jallator.AppContext;

/** Sizes the server gives for a 360 dp wide screen, in pixels of this screen's width. */
public final class ScaleUtils {

    private ScaleUtils() {
    }

    public static double getSizeAfterScale(double size) {
        return size * AppContext.getResource().getDisplayMetrics().widthPixels / 360.0;
    }

    /** The scale that fits a width x height picture into the box, whole and centred. */
    public static float getScaleForFitCenter(float boxWidth, float boxHeight, float width, float height) {
        return Math.min(boxWidth / width, boxHeight / height);
    }
}
