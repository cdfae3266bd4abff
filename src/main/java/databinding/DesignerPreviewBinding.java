/*
 * Wraps one designer preview item, md_designer_preview_item, exposing its background row, a frame
 * container and a title text. inflate creates the item, optionally attaches it, and passes it to
 * bind, which collects the three children by id under the LinearLayout root. bind can equally wrap
 * an item view inflated by other code.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class DesignerPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemBackground;

  @NonNull
  public final FrameLayout pcuContainer;

  @NonNull
  public final TextView titleText;

  private DesignerPreviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemBackground, @NonNull FrameLayout pcuContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.itemBackground = itemBackground;
    this.pcuContainer = pcuContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DesignerPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the item root's layout attributes are not applied against any container; the
    // three-argument form is needed when the item will sit in a known parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DesignerPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; adding by hand afterwards keeps the bound root as
    // the inflated item, and a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.md_designer_preview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DesignerPreviewBinding bind(@NonNull View rootView) {
    // The three lookups run in order, and their results go unchanged into the constructor, whose
    // fields stay fixed for the binding's lifetime.
    LinearLayout itemBackground = rootView.findViewById(R.id.item_background);
    FrameLayout pcuContainer = rootView.findViewById(R.id.pcu_container);
    TextView titleText = rootView.findViewById(R.id.title_text);
    return new DesignerPreviewBinding((LinearLayout) rootView, itemBackground, pcuContainer, titleText);
  }
}
