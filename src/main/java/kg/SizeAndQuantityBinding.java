/*
 * Binds a size-and-quantity row: a LinearLayout root holding a container, a size label, an
 * ItemLayout for size and a QtySquare for quantity. inflate creates the tree, adds it to parent
 * only on request, and passes the root to bind. bind looks every child up once by id and stores
 * the typed results.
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
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view.QtySquare;

public final class SizeAndQuantityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView sizeLabel;

  /**
   * findViewById's result is cast by the assignment in bind, so the view with id size must be an
   * ItemLayout and the one with id qty a QtySquare, or bind throws ClassCastException.
   */
  @NonNull
  public final ItemLayout size;

  @NonNull
  public final QtySquare qty;

  private SizeAndQuantityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull TextView sizeLabel, @NonNull ItemLayout size, @NonNull QtySquare qty) {
    this.rootView = rootView;
    this.container = container;
    this.sizeLabel = sizeLabel;
    this.size = size;
    this.qty = qty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SizeAndQuantityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SizeAndQuantityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.md_view_size_quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SizeAndQuantityBinding bind(@NonNull View rootView) {
    LinearLayout container = rootView.findViewById(R.id.container);
    TextView sizeLabel = rootView.findViewById(R.id.size_label);
    ItemLayout size = rootView.findViewById(R.id.size);
    QtySquare qty = rootView.findViewById(R.id.qty);
    return new SizeAndQuantityBinding((LinearLayout) rootView, container, sizeLabel, size, qty);
  }
}
