/*
 * Inflates a date picker layout and binds its two labels, the pickers container, and the month,
 * day and year NumberPickers. bind looks up each child by id inside a labeled block. Any missing
 * child aborts the block, and the method then throws with the resource name of that id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class CalEventsDatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFirstLabel;

  @NonNull
  public final TextView tvSecondLabel;

  @NonNull
  public final LinearLayout layoutPickers;

  @NonNull
  public final NumberPicker npMonth;

  @NonNull
  public final NumberPicker npDay;

  @NonNull
  public final NumberPicker npYear;

  private CalEventsDatePickerBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFirstLabel, @NonNull TextView tvSecondLabel, @NonNull LinearLayout layoutPickers, @NonNull NumberPicker npMonth, @NonNull NumberPicker npDay, @NonNull NumberPicker npYear) {
    this.rootView = rootView;
    this.tvFirstLabel = tvFirstLabel;
    this.tvSecondLabel = tvSecondLabel;
    this.layoutPickers = layoutPickers;
    this.npMonth = npMonth;
    this.npDay = npDay;
    this.npYear = npYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalEventsDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalEventsDatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards, so bind sees this layout's root; a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.cal_events_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalEventsDatePickerBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the first child that was
    // not found.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss, so later views are not searched.
      id = R.id.tv_first_label;
      TextView tvFirstLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstLabel == null) {
        break missingId;
      }

      id = R.id.tv_second_label;
      TextView tvSecondLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondLabel == null) {
        break missingId;
      }

      id = R.id.layout_pickers;
      LinearLayout layoutPickers = ViewBindings.findChildViewById(rootView, id);
      if (layoutPickers == null) {
        break missingId;
      }

      id = R.id.np_month;
      NumberPicker npMonth = ViewBindings.findChildViewById(rootView, id);
      if (npMonth == null) {
        break missingId;
      }

      id = R.id.np_day;
      NumberPicker npDay = ViewBindings.findChildViewById(rootView, id);
      if (npDay == null) {
        break missingId;
      }

      id = R.id.np_year;
      NumberPicker npYear = ViewBindings.findChildViewById(rootView, id);
      if (npYear == null) {
        break missingId;
      }

      // Reached only when all six children exist; the root must be a LinearLayout or the cast
      // throws.
      return new CalEventsDatePickerBinding((LinearLayout) rootView, tvFirstLabel, tvSecondLabel, layoutPickers, npMonth, npDay, npYear);
    }
    // Example: if np_day is absent, id holds R.id.np_day, so the message names that resource and
    // np_year is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
