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

  @NonNull
  public final NoInterceptRecyclerView rvPager;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView emptyView;

  private ChangeLayoutPreviewBinding(@NonNull FrameLayout rootView, @NonNull View previewBackground, @NonNull NoInterceptRecyclerView rvPager, @NonNull PageIndicatorView pageIndicator, @NonNull TextView emptyView) {
    this.rootView = rootView;
    this.previewBackground = previewBackground;
    this.rvPager = rvPager;
    this.pageIndicator = pageIndicator;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeLayoutPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeLayoutPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.change_layout_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeLayoutPreviewBinding bind(@NonNull View rootView) {
    View previewBackground = rootView.findViewById(R.id.preview_background);
    NoInterceptRecyclerView rvPager = rootView.findViewById(R.id.rv_pager);
    PageIndicatorView pageIndicator = rootView.findViewById(R.id.page_indicator);
    TextView emptyView = rootView.findViewById(R.id.empty_view);
    return new ChangeLayoutPreviewBinding((FrameLayout) rootView, previewBackground, rvPager, pageIndicator, emptyView);
  }
}
