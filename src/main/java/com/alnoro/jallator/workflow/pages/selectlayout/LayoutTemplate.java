package com.alnoro.jallator.workflow.pages.selectlayout;

import android.graphics.Point;

import gallery.GalleryLayout;

/** How the tiles are arranged: rows of a number of columns (0: all in one row), or a gallery wall's places. */
public class LayoutTemplate {
    public String id;
    public String name;
    public int columns;
    /** Set for a gallery wall; it fixes the number of photos. */
    public GalleryLayout galleryLayout;

    public String getId() {
        return id;
    }

    /** How many photos the layout takes; 0 for no limit. */
    public int getMaxPhotoCount() {
        return galleryLayout == null ? 0 : galleryLayout.itemBounds.size();
    }

    /** The grid place of the tile at this index. */
    public Point getPosition(int index) {
        return columns <= 0 ? new Point(index, 0) : new Point(index % columns, index / columns);
    }
}
