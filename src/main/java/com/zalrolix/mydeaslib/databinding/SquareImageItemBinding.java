/*
 * Holds typed references to the square image item's root, image and subtitle views. inflate builds
 * the view tree and hands it to bind, which looks up both children by id once.
 */
package com.zalrolix.mydeaslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.mydeaslib.R;

public final class SquareImageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitle;

  private SquareImageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.image = image;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SquareImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so addView attaches it only when asked; attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.md_square_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareImageItemBinding bind(@NonNull View rootView) {
    ImageView image = rootView.findViewById(R.id.image);
    TextView subtitle = rootView.findViewById(R.id.subtitle);
    // The cast needs the layout's root to be a LinearLayout.
    return new SquareImageItemBinding((LinearLayout) rootView, image, subtitle);
  }
}
