/*
 * Inflates the auth screen layout and exposes its FrameLayout root; no child views are looked up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class ActivityAuthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityAuthBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and then adds the root itself, so bind always receives the
    // inflated root rather than the parent. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.g_activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // The root must be a FrameLayout, or the cast throws ClassCastException.
    return new ActivityAuthBinding((FrameLayout) rootView);
  }
}
