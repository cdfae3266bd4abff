/*
 * Binds a photo-picking view held in a FrameLayout root: an image container with a preview
 * ImageView, an empty-state icon and label, and an edit label. inflate builds the tree without
 * attaching it, optionally adds it to parent, then calls bind. bind resolves every child by id in
 * one pass and stores them in final fields, so later access costs no further tree searches.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class SelectPhotoEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView emptyLabel;

  @NonNull
  public final TextView editLabel;

  private SelectPhotoEditorBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout imageContainer, @NonNull ImageView ivPreview, @NonNull ImageView emptyIcon, @NonNull TextView emptyLabel, @NonNull TextView editLabel) {
    this.rootView = rootView;
    this.imageContainer = imageContainer;
    this.ivPreview = ivPreview;
    this.emptyIcon = emptyIcon;
    this.emptyLabel = emptyLabel;
    this.editLabel = editLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectPhotoEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation means parent only gives layout params; parent must be non-null when
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.md_view_select_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectPhotoEditorBinding bind(@NonNull View rootView) {
    FrameLayout imageContainer = rootView.findViewById(R.id.image_container);
    ImageView ivPreview = rootView.findViewById(R.id.iv_preview);
    ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
    TextView emptyLabel = rootView.findViewById(R.id.empty_label);
    TextView editLabel = rootView.findViewById(R.id.edit_label);
    // Unlike the LinearLayout-rooted bindings beside it, this one casts the root to FrameLayout,
    // so binding a root of another type throws ClassCastException.
    return new SelectPhotoEditorBinding((FrameLayout) rootView, imageContainer, ivPreview, emptyIcon, emptyLabel, editLabel);
  }
}
