/*
 * Binds the cal_item_holiday_add layout, whose root is itself a TextView and has no child views to
 * look up. getRoot returns that TextView.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class ItemHolidayAddBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemHolidayAddBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHolidayAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHolidayAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent set the root's layout params;
    // addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cal_item_holiday_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHolidayAddBinding bind(@NonNull View rootView) {
    // No lookup is needed. The cast throws a ClassCastException if the view is not a TextView.
    return new ItemHolidayAddBinding((TextView) rootView);
  }
}
