/*
 * Binds a titled switch row: a LinearLayout root holding switchLayout, a title TextView and a
 * SwitchCompat. inflate creates the tree without attaching it and adds it to parent when asked.
 * bind resolves the three children by id once, so callers reach the switch and its title through
 * these fields.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class TitleSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout switchLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final SwitchCompat switchView;

  private TitleSwitchBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout switchLayout, @NonNull TextView titleText, @NonNull SwitchCompat switchView) {
    this.rootView = rootView;
    this.switchLayout = switchLayout;
    this.titleText = titleText;
    this.switchView = switchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation lets parent supply layout params only; attachToParent true then calls
    // addView on parent, which must not be null.
    View root = inflater.inflate(R.layout.md_view_title_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleSwitchBinding bind(@NonNull View rootView) {
    LinearLayout switchLayout = rootView.findViewById(R.id.switch_layout);
    TextView titleText = rootView.findViewById(R.id.title_text);
    // The view with this id must be a SwitchCompat, or the assignment's implicit cast throws
    // ClassCastException.
    SwitchCompat switchView = rootView.findViewById(R.id.switch_view);
    // The cast requires a LinearLayout root, else ClassCastException.
    return new TitleSwitchBinding((LinearLayout) rootView, switchLayout, titleText, switchView);
  }
}
