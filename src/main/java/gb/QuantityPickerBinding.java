/*
 * Gives typed access to the minus button, value text and plus button of the cal_quantity_picker
 * layout, whose root must be a LinearLayout. Both inflate overloads lead into bind. bind resolves
 * the three children in order and builds the binding only when all exist; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class QuantityPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button minusButton;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final Button plusButton;

  private QuantityPickerBinding(@NonNull LinearLayout rootView, @NonNull Button minusButton, @NonNull TextView valueText, @NonNull Button plusButton) {
    this.rootView = rootView;
    this.minusButton = minusButton;
    this.valueText = valueText;
    this.plusButton = plusButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuantityPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuantityPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent set the root's layout params; the
    // addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cal_quantity_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuantityPickerBinding bind(@NonNull View rootView) {
    // The lookups run minus, value, plus and stop at the first miss. With only plus_button
    // missing, the exception names plus_button after the other two have been found.
    int id;
    missingId: {
      id = R.id.minus_button;
      Button minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.plus_button;
      Button plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      return new QuantityPickerBinding((LinearLayout) rootView, minusButton, valueText, plusButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
