/*
 * Holds typed references to the views of the calendar size screen so callers avoid repeated id
 * lookups. The inflate overloads create the layout R.layout.cal_activity_calendar_size and hand
 * its new root to bind. bind finds each required child by id and builds the binding, and it can
 * also be called directly on a root inflated elsewhere. Every reference is final and set once in
 * the private constructor, so a binding keeps pointing at the view tree it was made from.
 */
package databinding;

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
import com.zalrolix.calendar.workflow.pages.calendarsize.ItemArrowViewWithPadding;
import com.zalrolix.calendar.workflow.pages.calendarsize.MonthSizeItemView;
import com.zalrolix.easytiles.ww.R;

public final class CalendarSizeBinding implements ViewBinding {
  /**
   * Root of the tree, kept private and exposed through getRoot; bind casts the given view to
   * LinearLayout, so the layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout sizeOptionsLayout;

  /**
   * The two size choices share the same custom view type and are told apart only by their ids,
   * first_size_option and second_size_option.
   */
  @NonNull
  public final MonthSizeItemView firstSizeOption;

  @NonNull
  public final MonthSizeItemView secondSizeOption;

  @NonNull
  public final View sizeOptionsDivider;

  @NonNull
  public final TextView calendarTitleText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final ItemArrowViewWithPadding startDateItem;

  @NonNull
  public final TextView detailButton;

  @NonNull
  public final TextView productInfoText;

  @NonNull
  public final Button addAnotherButton;

  /**
   * Private so that instances come only from bind, which has already confirmed that every argument
   * was found.
   */
  private CalendarSizeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout sizeOptionsLayout, @NonNull MonthSizeItemView firstSizeOption, @NonNull MonthSizeItemView secondSizeOption, @NonNull View sizeOptionsDivider, @NonNull TextView calendarTitleText, @NonNull TextView priceText, @NonNull ItemArrowViewWithPadding startDateItem, @NonNull TextView detailButton, @NonNull TextView productInfoText, @NonNull Button addAnotherButton) {
    this.rootView = rootView;
    this.sizeOptionsLayout = sizeOptionsLayout;
    this.firstSizeOption = firstSizeOption;
    this.secondSizeOption = secondSizeOption;
    this.sizeOptionsDivider = sizeOptionsDivider;
    this.calendarTitleText = calendarTitleText;
    this.priceText = priceText;
    this.startDateItem = startDateItem;
    this.detailButton = detailButton;
    this.productInfoText = productInfoText;
    this.addAnotherButton = addAnotherButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout attributes are not resolved against any container,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to it, but attaching is done
    // separately: inflate with attach true would return the parent instead of the new root that
    // bind needs.
    View root = inflater.inflate(R.layout.cal_activity_calendar_size, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarSizeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves this block, id names the
    // first view that was not found, and later views are never searched. For example, if
    // price_text is absent, the first five lookups succeed, id is left at R.id.price_text, and the
    // message names that resource.
    missingId: {
      id = R.id.size_options_layout;
      // ViewBindings searches the children beneath rootView, not rootView itself.
      LinearLayout sizeOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (sizeOptionsLayout == null) {
        break missingId;
      }

      id = R.id.first_size_option;
      MonthSizeItemView firstSizeOption = ViewBindings.findChildViewById(rootView, id);
      if (firstSizeOption == null) {
        break missingId;
      }

      id = R.id.second_size_option;
      MonthSizeItemView secondSizeOption = ViewBindings.findChildViewById(rootView, id);
      if (secondSizeOption == null) {
        break missingId;
      }

      id = R.id.size_options_divider;
      View sizeOptionsDivider = ViewBindings.findChildViewById(rootView, id);
      if (sizeOptionsDivider == null) {
        break missingId;
      }

      id = R.id.calendar_title_text;
      TextView calendarTitleText = ViewBindings.findChildViewById(rootView, id);
      if (calendarTitleText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.start_date_item;
      ItemArrowViewWithPadding startDateItem = ViewBindings.findChildViewById(rootView, id);
      if (startDateItem == null) {
        break missingId;
      }

      id = R.id.detail_button;
      TextView detailButton = ViewBindings.findChildViewById(rootView, id);
      if (detailButton == null) {
        break missingId;
      }

      id = R.id.product_info_text;
      TextView productInfoText = ViewBindings.findChildViewById(rootView, id);
      if (productInfoText == null) {
        break missingId;
      }

      id = R.id.add_another_button;
      Button addAnotherButton = ViewBindings.findChildViewById(rootView, id);
      if (addAnotherButton == null) {
        break missingId;
      }

      // Reached only when all ten children were found; the root cast happens last, so a missing
      // view is reported before a wrong root type would be.
      return new CalendarSizeBinding((LinearLayout) rootView, sizeOptionsLayout, firstSizeOption, secondSizeOption, sizeOptionsDivider, calendarTitleText, priceText, startDateItem, detailButton, productInfoText, addAnotherButton);
    }
    // getResourceName gives the full package:type/entry form of the id, so the exception message
    // points at the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
