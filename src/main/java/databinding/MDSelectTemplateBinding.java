/*
 * Binds the template selection layout md_fragment_select_template, which holds a category list and
 * a template list as two RecyclerViews under a LinearLayout root. inflate creates the layout and
 * passes its root to bind, which fetches both lists by id into final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class MDSelectTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final RecyclerView templateRecycler;

  private MDSelectTemplateBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView categoryRecycler, @NonNull RecyclerView templateRecycler) {
    this.rootView = rootView;
    this.categoryRecycler = categoryRecycler;
    this.templateRecycler = templateRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MDSelectTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MDSelectTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView afterwards keeps the new root as the value
    // bound; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.md_fragment_select_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MDSelectTemplateBinding bind(@NonNull View rootView) {
    // Both lists are found by id on the root and passed category first, matching the constructor's
    // parameter order.
    RecyclerView categoryRecycler = rootView.findViewById(R.id.category_recycler);
    RecyclerView templateRecycler = rootView.findViewById(R.id.template_recycler);
    return new MDSelectTemplateBinding((LinearLayout) rootView, categoryRecycler, templateRecycler);
  }
}
