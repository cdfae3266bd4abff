package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;

/** A source's albums in a grid (an Album is a Photo: its cover). */
public class AlbumAdapter extends PhotoGridAdapter {

    public AlbumAdapter(Context context, boolean selectable) {
        super(context);
        setSelectable(selectable);
    }

    public void setupImageSize(int width, int height) {
        setImageSize(width, height);
    }
}
