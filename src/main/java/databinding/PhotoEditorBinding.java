/*
 * Binds the photo editor layout md_view_photo_editor: a title, a subtitle, a frame for the photo,
 * an empty-state hint and an add-photo button under a LinearLayout root. inflate creates the
 * layout and passes the root to bind, which fetches the five children by id into final fields.
 * bind can also wrap a root inflated elsewhere, as long as that root is a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class PhotoEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final FrameLayout photoFrame;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final Button addPhotoButton;

  private PhotoEditorBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView subtitle, @NonNull FrameLayout photoFrame, @NonNull TextView emptyHint, @NonNull Button addPhotoButton) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.photoFrame = photoFrame;
    this.emptyHint = emptyHint;
    this.addPhotoButton = addPhotoButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand so the binding wraps the new root rather than the parent; a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.md_view_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoEditorBinding bind(@NonNull View rootView) {
    // Each lookup is by id on the root, and the results are passed in the constructor's parameter
    // order.
    TextView title = rootView.findViewById(R.id.title);
    TextView subtitle = rootView.findViewById(R.id.subtitle);
    FrameLayout photoFrame = rootView.findViewById(R.id.photo_frame);
    TextView emptyHint = rootView.findViewById(R.id.empty_hint);
    Button addPhotoButton = rootView.findViewById(R.id.add_photo_button);
    return new PhotoEditorBinding((LinearLayout) rootView, title, subtitle, photoFrame, emptyHint, addPhotoButton);
  }
}
