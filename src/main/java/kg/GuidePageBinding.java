/*
 * Holds the views of layout md_view_guide_page: an ImageView, a BannerView, a Button and a
 * TextView under a LinearLayout root. bind looks each one up by id once; inflate builds the layout
 * and, when attachToParent is true, adds it to parent before binding. The fields are final, so a
 * binding keeps pointing at the views of the one root it was made from.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.views.BannerView;

public final class GuidePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView guideImage;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final TextView noThanks;

  private GuidePageBinding(@NonNull LinearLayout rootView, @NonNull ImageView guideImage, @NonNull BannerView bannerView, @NonNull Button ctaButton, @NonNull TextView noThanks) {
    this.rootView = rootView;
    this.guideImage = guideImage;
    this.bannerView = bannerView;
    this.ctaButton = ctaButton;
    this.noThanks = noThanks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidePageBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form: there is no parent and nothing is attached, so layout params are left to
    // whoever adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_view_guide_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidePageBinding bind(@NonNull View rootView) {
    // findViewById searches rootView and all of its descendants and returns the first match for
    // each id.
    ImageView guideImage = rootView.findViewById(R.id.guide_image);
    BannerView bannerView = rootView.findViewById(R.id.banner_view);
    Button ctaButton = rootView.findViewById(R.id.cta_button);
    TextView noThanks = rootView.findViewById(R.id.no_thanks);
    return new GuidePageBinding((LinearLayout) rootView, guideImage, bannerView, ctaButton, noThanks);
  }
}
