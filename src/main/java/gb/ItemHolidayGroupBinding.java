/*
 * Gives typed access to the checkbox, title and arrow icon of the cal_item_holiday_group layout,
 * whose root must be a LinearLayout. Both inflate overloads lead into bind. bind resolves the
 * three children in order and builds the binding only if each is found; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class ItemHolidayGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView arrowIcon;

  private ItemHolidayGroupBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox, @NonNull TextView titleText, @NonNull ImageView arrowIcon) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.titleText = titleText;
    this.arrowIcon = arrowIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHolidayGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHolidayGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root the parent's layout params;
    // addView then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cal_item_holiday_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHolidayGroupBinding bind(@NonNull View rootView) {
    // The lookups stop at the first miss, so the message names only one ID. If check_box and
    // arrow_icon are both absent, it names check_box.
    int id;
    missingId: {
      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      return new ItemHolidayGroupBinding((LinearLayout) rootView, checkBox, titleText, arrowIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
