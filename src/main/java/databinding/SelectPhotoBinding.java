/*
 * Binds the photo selection layout fplib_select_photo: a premade-view text button, a banner close
 * icon, two banner frames and a tip text under a LinearLayout root. inflate creates the layout and
 * hands its root to bind. bind checks the five children in order and throws a NullPointerException
 * naming the first one missing, so a layout change that drops any of them fails here rather than
 * later, in code that uses the binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class SelectPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnViewPremade;

  @NonNull
  public final ImageView ivCloseBanner;

  @NonNull
  public final FrameLayout layoutBanner;

  @NonNull
  public final FrameLayout layoutBannerPremade;

  @NonNull
  public final TextView tvBannerTip;

  /**
   * Private; only bind calls it, after all five lookups have returned non-null views.
   */
  private SelectPhotoBinding(@NonNull LinearLayout rootView, @NonNull TextView btnViewPremade, @NonNull ImageView ivCloseBanner, @NonNull FrameLayout layoutBanner, @NonNull FrameLayout layoutBannerPremade, @NonNull TextView tvBannerTip) {
    this.rootView = rootView;
    this.btnViewPremade = btnViewPremade;
    this.ivCloseBanner = ivCloseBanner;
    this.layoutBanner = layoutBanner;
    this.layoutBannerPremade = layoutBannerPremade;
    this.tvBannerTip = tvBannerTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and adding afterwards keeps the new root as what bind receives;
    // a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fplib_select_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectPhotoBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the first absent view. For example, if layout_banner is missing,
    // btn_view_premade and iv_close_banner were found, the two later lookups never run, and the
    // message names layout_banner.
    missingId: {
      id = R.id.btn_view_premade;
      TextView btnViewPremade = ViewBindings.findChildViewById(rootView, id);
      if (btnViewPremade == null) {
        break missingId;
      }

      id = R.id.iv_close_banner;
      ImageView ivCloseBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseBanner == null) {
        break missingId;
      }

      id = R.id.layout_banner;
      FrameLayout layoutBanner = ViewBindings.findChildViewById(rootView, id);
      if (layoutBanner == null) {
        break missingId;
      }

      id = R.id.layout_banner_premade;
      FrameLayout layoutBannerPremade = ViewBindings.findChildViewById(rootView, id);
      if (layoutBannerPremade == null) {
        break missingId;
      }

      id = R.id.tv_banner_tip;
      TextView tvBannerTip = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerTip == null) {
        break missingId;
      }

      return new SelectPhotoBinding((LinearLayout) rootView, btnViewPremade, ivCloseBanner, layoutBanner, layoutBannerPremade, tvBannerTip);
    }
    // getResourceName renders the id as package:type/entry, so the exception text shows the
    // layout's id name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
