package gallery;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/** A gallery wall: the canvas and each tile's place on it (x0, y0, x1, y1), in canvas units. */
public class GalleryLayout {
    public Point canvasSize;
    public List<List<Integer>> itemBounds = new ArrayList<>();
}
