/*
 * Binds a square item layout: a LinearLayout root with an item container, a second container, and
 * title, subtitle, label and quantity text views. inflate builds the tree detached, adds it to
 * parent only on request, and calls bind. bind looks all six children up by id once and hands them
 * to the private constructor; nothing here sets their content.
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

public final class SquareItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView quantityText;

  private SquareItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemContainer, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull LinearLayout container, @NonNull TextView label, @NonNull TextView quantityText) {
    this.rootView = rootView;
    this.itemContainer = itemContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.container = container;
    this.label = label;
    this.quantityText = quantityText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SquareItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params at inflation; with attachToParent true the view is added
    // afterwards and parent must be non-null.
    View root = inflater.inflate(R.layout.md_square_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareItemBinding bind(@NonNull View rootView) {
    // Each lookup searches the whole tree under rootView, including rootView itself, and returns
    // the first view carrying that id.
    LinearLayout itemContainer = rootView.findViewById(R.id.item_container);
    TextView titleText = rootView.findViewById(R.id.title_text);
    TextView subtitleText = rootView.findViewById(R.id.subtitle_text);
    LinearLayout container = rootView.findViewById(R.id.container);
    TextView label = rootView.findViewById(R.id.label);
    TextView quantityText = rootView.findViewById(R.id.quantity_text);
    // rootView must be a LinearLayout; any other root type makes this cast throw
    // ClassCastException.
    return new SquareItemBinding((LinearLayout) rootView, itemContainer, titleText, subtitleText, container, label, quantityText);
  }
}
