package com.zalrolix.fplib.workflow.selectphoto.common.GridView;

import android.view.View;
import android.widget.Adapter;

/** A view whose children come from an adapter and scroll one way or the other. */
public interface TwoWayAdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }
}
