/*
 * Binds the gallery preview screen layout g_activity_gallery_preview: a close button, a detail
 * frame and a title under a LinearLayout root. inflate builds the layout and hands its root to
 * bind. bind demands that all three children exist and otherwise throws a NullPointerException
 * naming the missing id. The binding's fields are final, so a new view tree needs a new binding.
 */
package databinding;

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
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class GalleryPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final FrameLayout flDetail;

  @NonNull
  public final TextView titleText;

  private GalleryPreviewBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton, @NonNull FrameLayout flDetail, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.flDetail = flDetail;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that bind gets the new root; when the flag is true, the
    // parent must not be null.
    View root = inflater.inflate(R.layout.g_activity_gallery_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryPreviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it holds the first missing view. For
    // example, if fl_detail is absent, the close button is found, title_text is never searched,
    // and the message names fl_detail.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.fl_detail;
      FrameLayout flDetail = ViewBindings.findChildViewById(rootView, id);
      if (flDetail == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new GalleryPreviewBinding((LinearLayout) rootView, closeButton, flDetail, titleText);
    }
    // The resource name turns the numeric id into a readable package:type/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
