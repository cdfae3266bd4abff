/*
 * Binds the selected-gallery dialog layout, a LinearLayout root with a close ImageView and a
 * ViewPager2, to typed fields. bind checks close_button first and view_pager second; whichever is
 * absent first ends the labelled block and is named in the thrown NullPointerException.
 */
package od;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.zalrolix.easytiles.ww.R;

public final class SelectedGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ViewPager2 viewPager;

  private SelectedGalleryBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached; when attachToParent is true, parent must be
    // non-null, or addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.g_dialog_selected_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedGalleryBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the message after the block names the first missing view.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // bind rejects any root other than a LinearLayout, throwing ClassCastException at this cast.
      return new SelectedGalleryBinding((LinearLayout) rootView, closeButton, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
