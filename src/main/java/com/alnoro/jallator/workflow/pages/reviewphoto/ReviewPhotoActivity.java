/*
 * Shows the printable thumbnails of one order in a grid, hosting a fragment and the photo adapter
 * that the fragment's grid displays. onCreate reads the album and order ids from the intent,
 * attaches the fragment, creates the adapters and starts loadPhotos. The server callback either
 * fills the adapter through showPhotos or, when the reply carries next_request, shows an optional
 * dialog and schedules another request on a shared handler. Between onResume and onPause the
 * activity registers a connectivity receiver and observes it, warning the user when the network is
 * gone.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.jallator.ActionBarUtils;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.analytics.AnalyticsTracker;
import com.alnoro.jallator.tools.DisplayUtils;
import com.alnoro.jallator.tools.ExceptionReporter;
import com.alnoro.jallator.tools.NetConnectionChangedReceiver;
import com.alnoro.jallator.utilities.networking.ServerApi;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.AlbumAdapter;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoGridAdapter;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewPhotoActivity extends FBYActivity implements Observer {
  public AlbumAdapter albumAdapter;
  public PhotoGridAdapter photoAdapter;
  private NetConnectionChangedReceiver netReceiver = new NetConnectionChangedReceiver();
  private ArrayList<Photo> photos = new ArrayList<Photo>();
  /**
   * True while a request is in flight or a retry is scheduled.
   */
  private boolean loading = false;
  private ReviewPhotoFragment reviewFragment;
  public String albumId;
  private ProgressDialog progressDialog;
  private AlertDialog alertDialog;
  /**
   * Posts delayed retries on the main thread; removeCallbacksAndMessages(null) in onBackPressed
   * and onDestroy drops all pending ones.
   */
  private Handler handler = new Handler();
  public String orderId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reviewphoto);
    ActionBarUtils.CommonSetActionbarIcon(this);
    this.albumId = getIntent().getStringExtra("album_id");
    this.orderId = getIntent().getStringExtra("order_id");

    // A fragment restored with the screen is used again; otherwise a new one is created.
    reviewFragment = (ReviewPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
    if (reviewFragment == null) {
      reviewFragment = ReviewPhotoFragment.newInstance(this, Source.JallaTor, this.albumId);
    }
    // A fragment restored with the screen was not built through newInstance, so its activity field
    // is set here in both cases.
    reviewFragment.activity = this;
    this.showFragment(reviewFragment);
    // The adapters are created after showFragment. This works because the transaction is committed
    // asynchronously, so the fragment's view, which reads photoAdapter, is built later.
    this.setupAdapters(savedInstanceState);
    this.loadPhotos(orderId);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    setTitle(R.string.TXT_REVIEW_PHOTOS_TITLE);
    progressDialog = new ProgressDialog(this);
  }



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Marks loading, shows the fragment's spinner and asks the server for the order's thumbnails;
   * the callback then shows the photos, stops, or retries.
   */
  public void loadPhotos(String orderId) {
    loading = true;
    reviewFragment.showLoading();
    ServerApi.getsInstance().getPrintableThumbnailPhotos(orderId, new ServerApi.ServerCallback() {
      @Override
      public void onSuccess(JSONObject result) {
        Logger.i("success - customer.get_printable_thumbnail_photos", result.toString());
        ReviewPhotoActivity.this.loading = false;
        showPhotos(result);
      }

      @Override
      public void onFailure(JSONObject result) {
        Logger.i("failed - customer.get_printable_thumbnail_photos", String.valueOf(result));
        // A null result, or a failure without next_request, just ends loading without any message.
        if (result != null && result.has("next_request")) {
          long nextRequest = result.optLong("next_request");
          boolean hasTitle = !result.isNull("title");
          boolean hasMessage = !result.isNull("message");
          // A dialog appears only when both title and message are non-null; any earlier dialog is
          // dismissed first, so only one is on screen.
          if (hasTitle && hasMessage) {
            if (alertDialog != null && alertDialog.isShowing()) {
              alertDialog.dismiss();
            }
            alertDialog = new AlertDialog.Builder(ReviewPhotoActivity.this)
                .setTitle(result.optString("title")).setMessage(result.optString("message"))
                .setPositiveButton(R.string.TXT_OK, (dialog, which) -> dismissDialog(dialog, which)).setCancelable(true)
                .create();
            alertDialog.show();
          }
          // A negative next_request ends loading, while zero or more schedules a retry. For
          // example, next_request 3 retries after 3 * 1000 = 3000 ms.
          if (nextRequest < 0) {
            ReviewPhotoActivity.this.loading = false;
            return;
          } else {
            // the server asks to retry after the given number of seconds
            ReviewPhotoActivity.this.loading = true;
            handler.postDelayed(() -> retry(orderId), nextRequest * 1000L);
          }
        } else {
          ReviewPhotoActivity.this.loading = false;
          return;
        }
      }

      // Each retry calls loadPhotos again, so the spinner is shown again and all success and
      // failure handling repeats. Retries chain until success or a negative next_request.
      private void retry(String orderId) {
        loadPhotos(orderId);
      }

      private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }
  @Override
  public void onBackPressed() {
    handler.removeCallbacksAndMessages(null);
    super.onBackPressed();
  }

  /**
   * Rebuilds the photo list from the reply's list array, reading thumbnail_url and url for each
   * entry. A reply without list leaves the list emptied, with the spinner and any dialog as they
   * were.
   */
  private void showPhotos(JSONObject result) {
    if (this.photos == null) {
      this.photos = new ArrayList<Photo>();
    } else {
      this.photos.clear();
    }
    if (result.has("list")) {
      JSONArray photoArray = result.optJSONArray("list");
      for (int i = 0; i < photoArray.length(); i++) {
        Photo newPhoto = new Photo();
        newPhoto.thumbPath = photoArray.optJSONObject(i).optString("thumbnail_url");
        newPhoto.path = photoArray.optJSONObject(i).optString("url");
        photos.add(newPhoto);
      }

      // Only this success path hides the spinner and drops the retry dialog.
      photoAdapter.addAll(this.photos);
      photoAdapter.notifyDataSetChanged();
      reviewFragment.hideLoading();
      if (alertDialog != null && alertDialog.isShowing()) {
        alertDialog.dismiss();
      }
      alertDialog = null;
    }
  }


  /**
   * Errors while dismissing are sent to ExceptionReporter rather than thrown.
   */
  public void dismissProgress() {
    try {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
    } catch (Exception e) {
      ExceptionReporter.error(e.toString());
    }
  }

  public void refreshTitle() {
    try {
      setTitle(R.string.TXT_REVIEW_PHOTOS_TITLE);
    } catch (Exception e) {
      ExceptionReporter.error(e.toString());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    dismissProgress();
    this.refreshTitle();

    AnalyticsTracker.sendEvent(this,
        ReviewPhotoActivity.class.getName(),
        "Android-Screen-ReviewPhoto",
        "enter",
        1L);

    // Registration here pairs with unregistration in onPause under the same null check, so the
    // receiver is registered at most once at a time.
    if (this.netReceiver != null) {
      this.netReceiver.getObservable().addObserver(this);
      this.registerReceiver(this.netReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // Pending retries are dropped here so that none of them runs loadPhotos after destruction.
      handler.removeCallbacksAndMessages(null);
      ImageLoader.getInstance().clearMemoryCache();
    } catch (Exception e) {
    }
    if (this.reviewFragment != null) {
      this.reviewFragment.releaseReferences();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (this.netReceiver != null) {
      this.netReceiver.getObservable().deleteObserver(this);
      this.unregisterReceiver(this.netReceiver);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    } else {
      // Every menu item is reported as handled, because the method returns true in both branches.
      ActionBarUtils.CommangMenuOperation(this, this, 0, item);
    }
    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    try {
      super.onConfigurationChanged(newConfig);
      // Any configuration change sets the requested orientation back to portrait.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void setupAdapters(Bundle savedInstanceState) {
    albumAdapter = new AlbumAdapter(this, false);
    // photoAdapter is declared as PhotoGridAdapter but built as ReviewPhotoAdapter, with cells
    // that cannot be selected.
    photoAdapter = new ReviewPhotoAdapter(this);
    photoAdapter.setSelectable(false);
  }

  /**
   * Called from the fragment's layout listener; a NullPointerException from adapters that do not
   * exist yet is swallowed.
   */
  public void updateImageSize(int width, int height) {
    try {
      albumAdapter.setupImageSize(width, height);
      photoAdapter.setImageSize(width, height);
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void update(Observable observable, Object data) {
    try {
      if (!DisplayUtils.isNetworkAvailable(this) && this.reviewFragment != null) {
        this.reviewFragment.hideLoading();
        Toast.makeText(this, R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
      }
    } catch (Exception e) {
      ExceptionReporter.error(e.toString());
    }
  }

  private void showFragment(Fragment aFragment) {
    FragmentManager fragmentManager = this.getSupportFragmentManager();

    FragmentTransaction fragmentTransaction =
        fragmentManager.beginTransaction();
    // A fragment that is already added is shown rather than added twice. If commit throws because
    // state was already saved, the transaction is committed allowing state loss.
    if (aFragment.isAdded()) {
      fragmentTransaction.show(aFragment);
    } else {
      fragmentTransaction.add(R.id.content_layout, aFragment);
    }
    try {
      fragmentTransaction.commit();
    } catch (IllegalStateException e) {
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

}
