/*
 * Binds the dropdown picker layout md_view_dropdown: a title, a subtitle and a Spinner under a
 * LinearLayout root. Either inflate overload forwards the new root to bind, or callers can call
 * bind on an existing view. The result keeps those four views in final fields for the life of the
 * binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class DropdownMdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pickerTitle;

  @NonNull
  public final TextView pickerSubTitle;

  @NonNull
  public final Spinner spinner;

  private DropdownMdBinding(@NonNull LinearLayout rootView, @NonNull TextView pickerTitle, @NonNull TextView pickerSubTitle, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.pickerTitle = pickerTitle;
    this.pickerSubTitle = pickerSubTitle;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownMdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DropdownMdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params here; attaching is done next by hand so the
    // binding wraps the new root, and a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.md_view_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownMdBinding bind(@NonNull View rootView) {
    // picker_title and picker_sub_title are the same ids the date picker bindings look up; each
    // lookup resolves within whichever root is passed.
    TextView pickerTitle = rootView.findViewById(R.id.picker_title);
    TextView pickerSubTitle = rootView.findViewById(R.id.picker_sub_title);
    Spinner spinner = rootView.findViewById(R.id.spinner);
    return new DropdownMdBinding((LinearLayout) rootView, pickerTitle, pickerSubTitle, spinner);
  }
}
