/*
 * Inflates or wraps a category row layout made of a title, a divider, a RecyclerView of items and
 * a sub-category LinearLayout, and keeps typed references to them. Both inflate overloads end in
 * bind. bind looks each child up by id under the root once, so callers reach the views through the
 * public fields without repeated tree searches.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class ItemPcuCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final LinearLayout llSubCategory;

  private ItemPcuCategoryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull View divider, @NonNull RecyclerView rvItems, @NonNull LinearLayout llSubCategory) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.divider = divider;
    this.rvItems = rvItems;
    this.llSubCategory = llSubCategory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPcuCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPcuCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets parent supply only layout params; the view is attached afterwards
    // only when asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.md_item_pcu_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPcuCategoryBinding bind(@NonNull View rootView) {
    TextView tvTitle = rootView.findViewById(R.id.tv_title);
    View divider = rootView.findViewById(R.id.divider);
    RecyclerView rvItems = rootView.findViewById(R.id.rv_items);
    LinearLayout llSubCategory = rootView.findViewById(R.id.ll_sub_category);
    // The root must itself be a LinearLayout, or this cast throws ClassCastException.
    return new ItemPcuCategoryBinding((LinearLayout) rootView, tvTitle, divider, rvItems, llSubCategory);
  }
}
