package com.zalrolix.fplib.workflow.selectphoto.common.GridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** Base of the two-way grid: a list of adapter views. */
public abstract class TwoWayAbsListView extends GridView implements TwoWayAdapterView<ListAdapter> {

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size of one cell. */
    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
