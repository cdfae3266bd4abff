/*
 * Holds the views of layout md_view_cover_selector: three TextViews and a plain View under a
 * LinearLayout root, each looked up by id once in bind and kept as a field. inflate creates the
 * layout and passes its root to bind; bind alone serves a view inflated elsewhere.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class CoverSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tfTitle;

  @NonNull
  public final TextView tvSku1;

  /**
   * Typed as View rather than TextView, so any kind of view with this id fits.
   */
  @NonNull
  public final View tvDivider;

  @NonNull
  public final TextView tvSku2;

  private CoverSelectorBinding(@NonNull LinearLayout rootView, @NonNull TextView tfTitle, @NonNull TextView tvSku1, @NonNull View tvDivider, @NonNull TextView tvSku2) {
    this.rootView = rootView;
    this.tfTitle = tfTitle;
    this.tvSku1 = tvSku1;
    this.tvDivider = tvDivider;
    this.tvSku2 = tvSku2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params are taken from a parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoverSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_view_cover_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverSelectorBinding bind(@NonNull View rootView) {
    TextView tfTitle = rootView.findViewById(R.id.tf_title);
    TextView tvSku1 = rootView.findViewById(R.id.tv_sku1);
    View tvDivider = rootView.findViewById(R.id.tv_divider);
    TextView tvSku2 = rootView.findViewById(R.id.tv_sku2);
    // The cast throws ClassCastException if the given root is not a LinearLayout.
    return new CoverSelectorBinding((LinearLayout) rootView, tfTitle, tvSku1, tvDivider, tvSku2);
  }
}
