/*
 * Binds R.layout.md_view_text_field, a LinearLayout root with a title, a subtitle and an edit
 * field. The inflate overloads create the layout and optionally attach it. bind then looks the
 * three views up by id and passes them to the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class TextFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tfTitle;

  @NonNull
  public final TextView tfSubTitle;

  @NonNull
  public final EditText tfEditText;

  private TextFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView tfTitle, @NonNull TextView tfSubTitle, @NonNull EditText tfEditText) {
    this.rootView = rootView;
    this.tfTitle = tfTitle;
    this.tfSubTitle = tfSubTitle;
    this.tfEditText = tfEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards, so parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.md_view_text_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextFieldBinding bind(@NonNull View rootView) {
    // Uses plain findViewById with no presence check, so an id missing from the layout leaves that
    // field null instead of raising an error.
    TextView tfTitle = rootView.findViewById(R.id.tf_title);
    TextView tfSubTitle = rootView.findViewById(R.id.tf_sub_title);
    EditText tfEditText = rootView.findViewById(R.id.tf_edit_text);
    // The root must be a LinearLayout for this cast.
    return new TextFieldBinding((LinearLayout) rootView, tfTitle, tfSubTitle, tfEditText);
  }
}
