/*
 * Gives typed access to the background view and the number and price TextViews of the
 * cal_month_size_item_view layout, whose root must be a FrameLayout. Both inflate overloads lead
 * into bind. bind finds the three children by ID in order and throws a NullPointerException naming
 * the first missing one.
 */
package gb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class MonthSizeItemViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final TextView numberTextView;

  @NonNull
  public final TextView priceTextView;

  private MonthSizeItemViewBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView, @NonNull TextView numberTextView, @NonNull TextView priceTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.numberTextView = numberTextView;
    this.priceTextView = priceTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonthSizeItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonthSizeItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params during inflation; attaching
    // follows by hand and needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.cal_month_size_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonthSizeItemViewBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break it names the view that failed. For
    // example, when background_view and number_text_view are found but price_text_view is not, the
    // message ends with the full "package:id/price_text_view" name.
    int id;
    missingId: {
      id = R.id.background_view;
      // Typed as a plain View, so any view class carrying this ID satisfies the lookup.
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.number_text_view;
      TextView numberTextView = ViewBindings.findChildViewById(rootView, id);
      if (numberTextView == null) {
        break missingId;
      }

      id = R.id.price_text_view;
      TextView priceTextView = ViewBindings.findChildViewById(rootView, id);
      if (priceTextView == null) {
        break missingId;
      }

      return new MonthSizeItemViewBinding((FrameLayout) rootView, backgroundView, numberTextView, priceTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
