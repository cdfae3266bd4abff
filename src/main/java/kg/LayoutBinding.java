/*
 * Wraps a LinearLayout root that holds the llContent and llCtaContainer containers, both found by
 * id in bind. inflate builds the view tree first and then hands its root to bind.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class LayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llCtaContainer;

  private LayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llContent, @NonNull LinearLayout llCtaContainer) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.llCtaContainer = llCtaContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, so parent only gives layout params; it is added to parent
    // afterwards when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.md_layout_designer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBinding bind(@NonNull View rootView) {
    LinearLayout llContent = rootView.findViewById(R.id.ll_content);
    LinearLayout llCtaContainer = rootView.findViewById(R.id.ll_cta_container);
    // Both containers are looked up under the same root; the cast requires that root to be a
    // LinearLayout.
    return new LayoutBinding((LinearLayout) rootView, llContent, llCtaContainer);
  }
}
