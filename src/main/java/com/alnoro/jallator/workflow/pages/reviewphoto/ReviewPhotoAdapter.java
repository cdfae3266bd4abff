/*
 * Grid adapter for review thumbnails that binds each Photo to a cell, loads its image through the
 * base adapter's displayImage, and refines the Photo's size from the loaded bitmap. The cell's
 * image view is tagged with its Photo. This lets the load listener check that a recycled cell
 * still belongs to the same photo before changing anything.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayAbsListView;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoGridAdapter;

public class ReviewPhotoAdapter extends PhotoGridAdapter {
  /**
   * Built once in the constructor and used for every image load.
   */
  DisplayImageOptions displayOptions;

  public ReviewPhotoAdapter(Context context) {
    super(context);

    displayOptions = createDisplayOptions();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = convertView;
    // New cells take the current itemWidth and itemHeight. Recycled cells keep their layout
    // params, but the image view is resized on every bind.
    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.fplib_layout_photo_cell, parent, false);
      TwoWayAbsListView.LayoutParams itemParams =
          new TwoWayAbsListView.LayoutParams(itemWidth, itemHeight);
      view.setLayoutParams(itemParams);
    }

    ImageView image = (ImageView) view.findViewById(R.id.photoThumb);
    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
    // The view is tagged with its Photo, which onLoadingComplete reads back to check the cell.
    image.setTag(getItem(position));
    final ProgressBar loadingBar = view.findViewById(R.id.loading);
    ((BorderImageView) image).reset();
    final ImageLoadingListener imageListener = new SimpleImageLoadingListener() {

      @Override
      public void onLoadingStarted(String imageUri, View view) {
        if (loadingBar != null) {
          loadingBar.setVisibility(View.VISIBLE);
        }
        ((ImageView) view).setImageBitmap(null);
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (loadingBar != null) {
          loadingBar.setVisibility(View.GONE);
        }
      }

      @Override
      public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
        if (loadingBar != null) {
          loadingBar.setVisibility(View.GONE);
        }
        Photo photo = (Photo) imageView.getTag();
        if (photo == null || imageUri == null || loadedImage == null) {
          return;
        }
        // Drops a result whose URL no longer matches the tagged photo, which happens when the cell
        // was rebound during the load.
        if (!imageUri.equalsIgnoreCase(getImageUrl(photo))) {
          Logger.d("PhotoAdapter", "need not show!");
          return;
        }

        // update width/height
        photo.isSquare = (loadedImage.getWidth() == loadedImage.getHeight());
        // A width or height under 1.5 means no usable size (0 or 1), so the bitmap's size is
        // taken. Otherwise the stored size is swapped when its ratio matches the bitmap's inverted
        // ratio within 0.05. For example, stored 3000x2000 (1.5) with a 200x300 bitmap gives
        // 1/(200/300) = 1.5, so the photo becomes 2000x3000.
        if (photo.width < 1.5 || photo.height < 1.5) {
          photo.width = loadedImage.getWidth();
          photo.height = loadedImage.getHeight();
        } else {
          float originRatio = (float) photo.width / (float) photo.height;
          if (Math
              .abs(originRatio - 1 / ((float) loadedImage.getWidth() / (float) loadedImage.getHeight())) < 0.05f) {
            // reverse width/height
            int t = photo.width;
            photo.width = photo.height;
            photo.height = t;
          }
        }

        BorderImageView.SelectionState selectionState = BorderImageView.SelectionState.NONE_SELECTED;

        final BorderImageView imageView2 = (BorderImageView) imageView;
        // selectable decides only whether the cell can be selected; the cell is left unselected
        // here.
        if (selectable) {
          imageView2.setCanSelected(true);
          if (selectionState == BorderImageView.SelectionState.PAGE_SELECTED) {
            imageView2.setSelectionState(BorderImageView.SelectionState.PAGE_SELECTED, false,
                itemWidth);
          } else {
            imageView2.setSelectionState(BorderImageView.SelectionState.NONE_SELECTED, false, itemWidth);
          }
        } else {
          imageView2.setCanSelected(false);
          imageView2.setSelectionState(BorderImageView.SelectionState.NONE_SELECTED, false, itemWidth);
        }
      }
    };

    // A new listener is made per bind so that it updates this cell's own loadingBar.
    displayImage(displayOptions, getImageUrl(getItem(position)), image, imageListener);
    return view;
  }

}
