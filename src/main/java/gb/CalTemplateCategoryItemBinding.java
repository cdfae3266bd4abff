/*
 * Gives typed access to the category TextView of the cal_template_category_item layout. The root
 * must be a FrameLayout, or the cast in bind throws a ClassCastException.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class CalTemplateCategoryItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView categoryText;

  private CalTemplateCategoryItemBinding(@NonNull FrameLayout rootView, @NonNull TextView categoryText) {
    this.rootView = rootView;
    this.categoryText = categoryText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalTemplateCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalTemplateCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here. Attaching happens by hand
    // below and needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.cal_template_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalTemplateCategoryItemBinding bind(@NonNull View rootView) {
    // No null check follows: if no view has category_text, findViewById returns null and the
    // binding holds that null.
    TextView categoryText = rootView.findViewById(R.id.category_text);
    return new CalTemplateCategoryItemBinding((FrameLayout) rootView, categoryText);
  }
}
