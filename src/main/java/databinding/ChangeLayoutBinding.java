/*
 * Gives typed access to the change_layout layout, a toolbar over two frame containers. The inflate
 * overloads build the layout and pass its root to bind, which looks up each child with
 * findViewById and wraps them with the LinearLayout root in one binding whose fields are final.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class ChangeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar topBar;

  @NonNull
  public final FrameLayout topContainer;

  @NonNull
  public final FrameLayout container;

  private ChangeLayoutBinding(@NonNull LinearLayout rootView, @NonNull Toolbar topBar, @NonNull FrameLayout topContainer, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.topContainer = topContainer;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching afterwards keeps the returned root as
    // the new layout rather than the parent, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.change_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeLayoutBinding bind(@NonNull View rootView) {
    // Each child is fetched with rootView.findViewById and passed straight to the constructor in
    // declaration order; the root itself must be a LinearLayout, or the cast throws.
    return new ChangeLayoutBinding((LinearLayout) rootView, rootView.findViewById(R.id.top_bar),
        rootView.findViewById(R.id.top_container), rootView.findViewById(R.id.container));
  }
}
