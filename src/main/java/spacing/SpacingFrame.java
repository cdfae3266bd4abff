package spacing;

import android.graphics.RectF;

/** Square cells in rows and columns: the cell size, the gap between cells and the frame around them. */
public class SpacingFrame {
    public final float step;
    public final float gap;
    public final RectF rect;

    public SpacingFrame(float step, float gap, RectF rect) {
        this.step = step;
        this.gap = gap;
        this.rect = rect;
    }
}
