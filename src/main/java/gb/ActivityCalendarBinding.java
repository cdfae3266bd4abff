/*
 * Gives typed access to the month title and the expandable list of the cal_activity_calendar
 * layout, whose root must be a LinearLayout. Both inflate overloads lead into bind. bind looks up
 * each required child by ID and builds the binding only when all are found; otherwise it throws a
 * NullPointerException that names the missing ID.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.calendar.workflow.pages.calendarsize.ItemArrowView;
import com.zalrolix.easytiles.ww.R;

public final class ActivityCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItemArrowView monthTitle;

  @NonNull
  public final ExpandableListView expandableList;

  private ActivityCalendarBinding(@NonNull LinearLayout rootView, @NonNull ItemArrowView monthTitle, @NonNull ExpandableListView expandableList) {
    this.rootView = rootView;
    this.monthTitle = monthTitle;
    this.expandableList = expandableList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply the root's layout params
    // without adding it. The addView below attaches it, and so needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.cal_activity_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalendarBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the ID that failed. For
    // example, when month_title is found but expandable_list is not, the message ends in the full
    // "package:id/expandable_list" name from getResourceName.
    int id;
    missingId: {
      id = R.id.month_title;
      ItemArrowView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      id = R.id.expandable_list;
      ExpandableListView expandableList = ViewBindings.findChildViewById(rootView, id);
      if (expandableList == null) {
        break missingId;
      }

      return new ActivityCalendarBinding((LinearLayout) rootView, monthTitle, expandableList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
