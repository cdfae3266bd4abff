/*
 * Gives typed access to the category RecyclerView of the cal_template_category layout, whose root
 * must be a FrameLayout. Both inflate overloads inflate that layout and hand its root to bind.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class CalTemplateCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView categoryList;

  private CalTemplateCategoryBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView categoryList) {
    this.rootView = rootView;
    this.categoryList = categoryList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalTemplateCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalTemplateCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params. The
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cal_template_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalTemplateCategoryBinding bind(@NonNull View rootView) {
    // This lookup is unchecked: findViewById, which also matches rootView itself, returns null
    // when no view carries the ID, and that value is stored as it is.
    RecyclerView categoryList = rootView.findViewById(R.id.category_list);
    return new CalTemplateCategoryBinding((FrameLayout) rootView, categoryList);
  }
}
