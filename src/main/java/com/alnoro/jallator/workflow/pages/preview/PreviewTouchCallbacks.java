/*
 * Provides two ItemTouchUIUtil implementations for dragged RecyclerView items, which move the item
 * view by setting its translation rather than drawing on the canvas. The base util applies the
 * drag offsets in onDraw and resets them in clearView. The elevation variant also lifts the
 * dragged view above its siblings on the first active draw. It keeps the earlier elevation in a
 * view tag so that clearView can restore it and empty the tag.
 */
package com.alnoro.jallator.workflow.pages.preview;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.easytiles.ww.R;

class PreviewTouchCallbacks {

  /**
   * Moves the view with translation only: nothing is drawn on the canvas, and onSelected and
   * onDrawOver do nothing.
   */
  static class DefaultTouchUiUtil implements ItemTouchUIUtil {

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX,
        float dY, int actionState, boolean isCurrentlyActive) {

    }

    @Override
    public void clearView(View view) {
      view.setTranslationX(0f);
      view.setTranslationY(0f);
    }

    @Override
    public void onSelected(View view) {
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX,
        float dY, int actionState, boolean isCurrentlyActive) {
      view.setTranslationX(dX);
      view.setTranslationY(dY);
    }
  }

  static class ElevationTouchUiUtil extends DefaultTouchUiUtil {

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX,
                  float dY, int actionState, boolean isCurrentlyActive) {

      // The tag also acts as a once-per-drag flag, so only the first active draw saves the
      // elevation and raises it. Example: siblings at elevations 2 and 4 give the dragged view 5.
      if (isCurrentlyActive) {
        Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (originalElevation == null) {
          originalElevation = ViewCompat.getElevation(view);
          float newElevation = 1f + findMaxElevation(recyclerView, view);
          ViewCompat.setElevation(view, newElevation);
          view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
        }
      }
      super.onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Skips the dragged view itself so its own raised elevation does not feed into the result;
     * with no other children it returns 0.
     */
    private float findMaxElevation(RecyclerView recyclerView, View itemView) {
      final int childCount = recyclerView.getChildCount();
      float max = 0;
      for (int i = 0; i < childCount; i++) {
        final View child = recyclerView.getChildAt(i);
        if (child == itemView) {
          continue;
        }
        final float elevation = ViewCompat.getElevation(child);
        if (elevation > max) {
          max = elevation;
        }
      }
      return max;
    }

    @Override
    public void clearView(View view) {
      final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
      // getElevation returns a float that is autoboxed to Float when stored as the tag, so this
      // check matches any value saved by onDraw.
      if (tag != null && tag instanceof Float) {
        ViewCompat.setElevation(view, (Float) tag);
      }
      view.setTag(R.id.item_touch_helper_previous_elevation, null);
      super.clearView(view);
    }
  }


}
