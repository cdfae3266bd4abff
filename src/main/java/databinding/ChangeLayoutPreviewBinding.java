/*
 * Binds md_change_layout_preview, which stacks a background view, a pager list, an empty-state
 * text and a page indicator in a FrameLayout root. Only the three-argument inflate exists here, so
 * callers always state the parent and whether to attach. bind then resolves the four children by
 * id and fixes them in the binding's final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.screens.changelayout.NoInterceptRecyclerView;
import com.zalrolix.screens.changelayout.PageIndicatorView;

public final class ChangeLayoutPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View previewBackground;

  /**
   * The pager is the project's NoInterceptRecyclerView type, so the view with id rv_pager must be
   * of that class, or the implicit cast in bind throws.
   */
  @NonNull
  public final NoInterceptRecyclerView rvPager;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final PageIndicatorView pageIndicator;

  private ChangeLayoutPreviewBinding(@NonNull FrameLayout rootView, @NonNull View previewBackground, @NonNull NoInterceptRecyclerView rvPager, @NonNull TextView emptyView, @NonNull PageIndicatorView pageIndicator) {
    this.rootView = rootView;
    this.previewBackground = previewBackground;
    this.rvPager = rvPager;
    this.emptyView = emptyView;
    this.pageIndicator = pageIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeLayoutPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation so that bind receives the new FrameLayout root; a
    // true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.md_change_layout_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeLayoutPreviewBinding bind(@NonNull View rootView) {
    return new ChangeLayoutPreviewBinding((FrameLayout) rootView, rootView.findViewById(R.id.preview_background),
        rootView.findViewById(R.id.rv_pager), rootView.findViewById(R.id.empty_view), rootView.findViewById(R.id.page_indicator));
  }
}
