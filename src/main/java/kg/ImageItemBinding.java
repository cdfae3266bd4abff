/*
 * Holds the views of layout md_image_item: a FrameLayout, an ImageView and a TextView under a
 * LinearLayout root, each found by id once in bind. inflate creates the layout unattached, adds it
 * to parent only when attachToParent is true, and then binds it.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitle;

  private ImageItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frame, @NonNull ImageView image, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.frame = frame;
    this.image = image;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.md_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional add, so the fields are the same either way.
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    FrameLayout frame = rootView.findViewById(R.id.frame);
    ImageView image = rootView.findViewById(R.id.image);
    TextView subtitle = rootView.findViewById(R.id.subtitle);
    // The root must be a LinearLayout; any other type makes the cast throw ClassCastException.
    return new ImageItemBinding((LinearLayout) rootView, frame, image, subtitle);
  }
}
