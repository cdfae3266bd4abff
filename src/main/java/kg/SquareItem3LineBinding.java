/*
 * Binds a three-line square item: a LinearLayout root, an inner item container, and title,
 * description and price text views. Both inflate overloads go through bind, which resolves the
 * four children by id under the root once and returns a holder with final references to them.
 * Nothing here sets text or content; callers fill the views through the fields.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class SquareItem3LineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView priceText;

  private SquareItem3LineBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemContainer, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull TextView priceText) {
    this.rootView = rootView;
    this.itemContainer = itemContainer;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareItem3LineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SquareItem3LineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only gives layout params; addView runs on parent only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.md_square_item_3line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareItem3LineBinding bind(@NonNull View rootView) {
    LinearLayout itemContainer = rootView.findViewById(R.id.item_container);
    TextView titleText = rootView.findViewById(R.id.title_text);
    TextView descriptionText = rootView.findViewById(R.id.description_text);
    TextView priceText = rootView.findViewById(R.id.price_text);
    // A root of any type other than LinearLayout makes this cast throw ClassCastException.
    return new SquareItem3LineBinding((LinearLayout) rootView, itemContainer, titleText, descriptionText, priceText);
  }
}
