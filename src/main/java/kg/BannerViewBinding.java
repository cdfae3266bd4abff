/*
 * Holds the views of layout md_view_banner: an ImageView and a BannerInfoView under a LinearLayout
 * root. An instance comes from inflate, which inflates the layout and hands its root to bind, or
 * from bind alone on a view inflated elsewhere; either way each view is looked up once and kept.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.views.BannerInfoView;

public final class BannerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final BannerInfoView bannerInfo;

  /**
   * Private, so every instance comes from bind.
   */
  private BannerViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBanner, @NonNull BannerInfoView bannerInfo) {
    this.rootView = rootView;
    this.ivBanner = ivBanner;
    this.bannerInfo = bannerInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so the view passed to bind is the layout's own root,
    // not the parent.
    View root = inflater.inflate(R.layout.md_view_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerViewBinding bind(@NonNull View rootView) {
    ImageView ivBanner = rootView.findViewById(R.id.iv_banner);
    BannerInfoView bannerInfo = rootView.findViewById(R.id.banner_info);
    return new BannerViewBinding((LinearLayout) rootView, ivBanner, bannerInfo);
  }
}
