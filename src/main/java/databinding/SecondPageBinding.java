/*
 * Binds the layout g_second_page, whose FrameLayout root holds a SwipeRefreshLayout. inflate
 * creates the layout and passes the root to bind, which requires the refresh layout to be present
 * and otherwise throws a NullPointerException carrying its resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class SecondPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private SecondPageBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation keeps the new root as the bound view; a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.g_second_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondPageBinding bind(@NonNull View rootView) {
    int id;
    // With one required child, the labeled block has a single outcome each way: either
    // refresh_layout is found and the binding is returned, or the break leads to the exception
    // naming R.id.refresh_layout.
    missingId: {
      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new SecondPageBinding((FrameLayout) rootView, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
