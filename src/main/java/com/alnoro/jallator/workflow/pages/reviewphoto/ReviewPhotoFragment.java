/*
 * Fragment that shows the review grid, backed by the activity's photoAdapter. onCreateView sets up
 * the grid, shows the loading indicator and sizes square cells from the screen width. It also
 * installs a layout listener that recomputes the cell size on each layout and passes it to the
 * activity's updateImageSize. Tapping a cell collects the adapter's photo paths and opens the full
 * screen browser at the matching index, while the activity drives the indicator through
 * showLoading and hideLoading.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.tools.DisplayUtils;
import com.alnoro.jallator.tools.ExceptionReporter;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.FullScreenPhotoBrowserActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayAdapterView;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayGridView;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;

/**
 * A fragment that shows the photos of an order in a grid.
 */
public class ReviewPhotoFragment extends FBYBaseFragment {
  public ReviewPhotoActivity activity;
  private Bundle savedState = null;

  public static ReviewPhotoFragment newInstance(ReviewPhotoActivity reviewActivity, Source photoSource,
                                                String albumId) {
    final ReviewPhotoFragment f = new ReviewPhotoFragment();

    // Sets the activity reference here; otherwise onCreateView takes it from getActivity().
    f.activity = reviewActivity;

    Album curAlbum = new Album();
    curAlbum.id = albumId;

    return f;
  }

  /**
   * These are static, so the column count is shared by every instance and rewritten on each layout
   * pass: 4 in portrait, landscapeColumns in landscape.
   */
  private static int numColumns = 4;
  private static int landscapeColumns = 8;
  private TwoWayGridView photoGrid;
  private RelativeLayout emptyView;
  private ProgressBar loadingIndicator;

  /**
   * {@inheritDoc}.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
    this.savedState = saveInstanceState;

    final View r = inflater.inflate(R.layout.fragment_review_photo, container, false);
    // On API 18 only, the whole fragment view uses a software layer; a failure is logged and setup
    // continues.
    if (Build.VERSION.SDK_INT == 18) {
      // turn off hardware acceleration on API level 18
      try{
        r.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }catch(Exception e){
        Logger.e(ReviewPhotoFragment.class.getSimpleName(), "turn off hardware acceleration failed!");
      }
    }
    try {
      // Falls back to the hosting activity, which the cast requires to be a ReviewPhotoActivity.
      if (activity == null) {
        activity = (ReviewPhotoActivity) getActivity();
      }
      numColumns = 4;
      photoGrid = r.findViewById(R.id.grid);
      photoGrid.setNumColumns(numColumns);
      photoGrid.setNumRows(-1);
      photoGrid.setScrollDirectionPortrait(0);
      photoGrid.setScrollDirectionLandscape(1);
      photoGrid.setHorizontalSpacing(DisplayUtils.dipToPixels(2));
      photoGrid.setVerticalSpacing(DisplayUtils.dipToPixels(2));

      r.findViewById(R.id.web).setVisibility(View.GONE);
      loadingIndicator = r.findViewById(R.id.progressIndicator);
      this.showLoading();

      DisplayMetrics metrics = new DisplayMetrics();
      this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int gap = 2;
      // Cell width is the screen width minus the gaps between columns, split evenly and truncated.
      // For example, 1080 px with 4 columns and a 2 dp gap of 6 px at density 3 gives (1080 - 18)
      // / 4 = 265. Rows get the same height, so cells are square.
      int itemWidth = (metrics.widthPixels - (numColumns - 1) * DisplayUtils.dipToPixels(gap))
          / numColumns;

      photoGrid.setColumnWidth(itemWidth);
      photoGrid.setRowHeight(itemWidth);

      ViewTreeObserver vto = photoGrid.getViewTreeObserver();
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // photoGrid is null after releaseReferences, so later layout passes return at once.
          if (photoGrid == null) {
            return;
          }
          DisplayMetrics metrics = new DisplayMetrics();
          ReviewPhotoFragment.this.getActivity().getWindowManager().getDefaultDisplay()
              .getMetrics(metrics);
          int metricsWidth;
          // In landscape, a 1920 px width with 8 columns gives (1920 - 42) / 8 = 234, truncated.
          if (metrics.widthPixels > metrics.heightPixels) {
            metricsWidth = metrics.widthPixels;
            numColumns = landscapeColumns;
          } else {
            metricsWidth = metrics.widthPixels;
            numColumns = 4;
          }
          int itemWidth = (metricsWidth - (numColumns - 1) * DisplayUtils.dipToPixels(2)) / numColumns;
          photoGrid.setColumnWidth(itemWidth);
          photoGrid.setRowHeight(itemWidth);
          ((ReviewPhotoActivity) getActivity()).updateImageSize(itemWidth, itemWidth);
        }
      });

      photoGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
          ReviewPhotoFragment.this.openPhotoBrowser(position);
        }
      });

      // The activity's adapters must already exist; the activity creates them in onCreate before
      // this view is built.
      photoGrid.setAdapter(activity.photoAdapter);

      emptyView = r.findViewById(R.id.emptyPhotoView);

    } catch (Exception e) {

    }

    return r;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void releaseReferences() {
    // Called from the activity's onDestroy; the layout listener checks photoGrid and stops once it
    // is null.
    this.activity = null;
    this.photoGrid = null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void showLoading() {
    if (loadingIndicator != null && loadingIndicator.getVisibility() != View.VISIBLE) {
      loadingIndicator.setVisibility(View.VISIBLE);
    }
  }

  public void hideLoading() {
    if (loadingIndicator != null) {
      // INVISIBLE keeps the indicator's layout space, so hiding it does not shift the grid.
      loadingIndicator.setVisibility(View.INVISIBLE);
    }
  }



  /*
   * Open the full screen photo browser activity to show the photo.
   */
  public boolean openPhotoBrowser(int i_position) {
    try {
      // Builds the full path list and the clicked photo's index in it, then starts the browser
      // with both in a bundle; with no paths it opens nothing.
      ArrayList<String> urlList = this.collectPhotoPaths();
      if (urlList == null || urlList.size() <= 0) {
        return false;
      }
      Photo photo = activity.photoAdapter.getItem(i_position);
      int actualIndex = indexOfPhoto(photo);

      Intent intent = new Intent(getActivity(), FullScreenPhotoBrowserActivity.class);
      Bundle bundle = new Bundle();
      bundle.putStringArrayList("ImageUrlList", urlList);
      bundle.putInt("CurrentPosition", actualIndex);
      bundle.putInt("SelectedItems", 1);
      bundle.putBoolean("isFromReviewPhotos",true);
      intent.putExtras(bundle);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      getActivity().startActivity(intent);

      getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    } catch (Exception e) {

    }

    return false;
  }

  /**
   * Null photos are left out. If the activity or its adapter is gone during the loop, it returns
   * null, which openPhotoBrowser treats like an empty list.
   */
  private ArrayList<String> collectPhotoPaths() {
    int size = activity.photoAdapter.getCount();
    ArrayList<String> urlList = new ArrayList<String>();

    for (int i = 0; i < size; i++) {
      try {
        if (activity == null || activity.photoAdapter == null) {
          return null;
        }
        Photo photo = activity.photoAdapter.getItem(i);
        if (photo != null) {
          urlList.add(photo.path);
        }
      } catch (Exception e) {
        ExceptionReporter.sendExceptionToGA(e);
      }
    }
    return urlList;
  }

  /**
   * Finds the first position whose path equals p's path ignoring case; when nothing matches, the
   * result equals the adapter's count.
   */
  private int indexOfPhoto(Photo p) {
    int result = 0;
    int size = activity.photoAdapter.getCount();
    for (int i = 0; i < size; i++) {
      Photo photo = activity.photoAdapter.getItem(i);
      if (photo != null && photo.path.compareToIgnoreCase(p.path) == 0) {
        break;
      }
      result++;
    }
    return result;
  }

}
