package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Photos in a grid, each cell itemWidth by itemHeight, its thumbnail loaded by the image loader. */
public class PhotoGridAdapter extends ArrayAdapter<Photo> {
    protected int itemWidth;
    protected int itemHeight;
    protected boolean selectable = true;

    public PhotoGridAdapter(Context context) {
        super(context, 0);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** The size of the cells made from now on. */
    public void setImageSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    /** The thumbnail when the photo has one, else the photo itself. */
    public String getImageUrl(Photo photo) {
        return TextUtils.isEmpty(photo.thumbPath) ? photo.path : photo.thumbPath;
    }

    protected DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    protected void displayImage(DisplayImageOptions options, String url, ImageView view, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, options, listener);
    }
}
