/*
 * Binds the gallerys layout: a ConstraintLayout root with a BlurView, the photo-eye ImageView, the
 * source RecyclerView, the selected-count TextView and a ViewPager2. inflate always inflates with
 * attach false and adds the root itself when asked, so the parent supplies layout params either
 * way. bind resolves the five children in the order listed and fails on the first one missing,
 * with a NullPointerException naming its id.
 */
package od;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.gallerylib.widget.BlurView;

public final class GallerysBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final ImageView ivPhotoEye;

  @NonNull
  public final RecyclerView rvGallerySource;

  @NonNull
  public final TextView tvSelectedCount;

  @NonNull
  public final ViewPager2 vpGallery;

  private GallerysBinding(@NonNull ConstraintLayout rootView, @NonNull BlurView blurView, @NonNull ImageView ivPhotoEye, @NonNull RecyclerView rvGallerySource, @NonNull TextView tvSelectedCount, @NonNull ViewPager2 vpGallery) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.ivPhotoEye = ivPhotoEye;
    this.rvGallerySource = rvGallerySource;
    this.tvSelectedCount = tvSelectedCount;
    this.vpGallery = vpGallery;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GallerysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GallerysBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws NullPointerException at addView below.
    View root = inflater.inflate(R.layout.g_fragment_gallerys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GallerysBinding bind(@NonNull View rootView) {
    // Set before each lookup so the single exit after the block reports whichever id failed: if
    // iv_photo_eye is absent, blur_view was found and id still holds iv_photo_eye.
    int id;
    missingId: {
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // so a root carrying this id does not count.
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.iv_photo_eye;
      ImageView ivPhotoEye = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotoEye == null) {
        break missingId;
      }

      id = R.id.rv_gallery_source;
      RecyclerView rvGallerySource = ViewBindings.findChildViewById(rootView, id);
      if (rvGallerySource == null) {
        break missingId;
      }

      id = R.id.tv_selected_count;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      id = R.id.vp_gallery;
      ViewPager2 vpGallery = ViewBindings.findChildViewById(rootView, id);
      if (vpGallery == null) {
        break missingId;
      }

      // Only a ConstraintLayout root passes this cast; any other root type throws
      // ClassCastException.
      return new GallerysBinding((ConstraintLayout) rootView, blurView, ivPhotoEye, rvGallerySource, tvSelectedCount, vpGallery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
