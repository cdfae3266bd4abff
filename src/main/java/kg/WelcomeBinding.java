/*
 * Binds a screen held in a FrameLayout root: the guideBg ImageView, a BannerView, the ctaButton
 * Button and the noThanks TextView. inflate builds the tree detached and optionally attaches it.
 * bind looks each child up by id once and hands all of them to the private constructor.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.views.BannerView;

public final class WelcomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView guideBg;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final TextView noThanks;

  private WelcomeBinding(@NonNull FrameLayout rootView, @NonNull ImageView guideBg, @NonNull BannerView bannerView, @NonNull Button ctaButton, @NonNull TextView noThanks) {
    this.rootView = rootView;
    this.guideBg = guideBg;
    this.bannerView = bannerView;
    this.ctaButton = ctaButton;
    this.noThanks = noThanks;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the view is added to it afterwards only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.md_fragment_designer_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    ImageView guideBg = rootView.findViewById(R.id.guide_bg);
    // The view with id banner_view must be a BannerView, or this assignment's implicit cast throws
    // ClassCastException.
    BannerView bannerView = rootView.findViewById(R.id.banner_view);
    Button ctaButton = rootView.findViewById(R.id.cta_button);
    TextView noThanks = rootView.findViewById(R.id.no_thanks);
    // The root is cast to FrameLayout and must be one.
    return new WelcomeBinding((FrameLayout) rootView, guideBg, bannerView, ctaButton, noThanks);
  }
}
