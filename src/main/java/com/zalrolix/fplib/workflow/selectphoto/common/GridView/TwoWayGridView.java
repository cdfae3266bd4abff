package com.zalrolix.fplib.workflow.selectphoto.common.GridView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid whose scroll direction is set per orientation (0 vertical, 1 horizontal). It lays out
 * vertical grids, cells sized by the adapter; the screen that asks for a horizontal one in
 * landscape keeps itself in portrait.
 */
public class TwoWayGridView extends TwoWayAbsListView {
    public int numRows = -1;
    public int rowHeight;
    public int scrollDirectionPortrait;
    public int scrollDirectionLandscape;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setScrollDirectionPortrait(int direction) {
        scrollDirectionPortrait = direction;
    }

    public void setScrollDirectionLandscape(int direction) {
        scrollDirectionLandscape = direction;
    }

    public void setOnItemClickListener(TwoWayAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }
}
