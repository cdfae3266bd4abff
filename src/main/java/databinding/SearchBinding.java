/*
 * Binds the photo search layout g_fragment_google_photo_search: a cancel text, a ChipGroup and an
 * EditText under a LinearLayout root. Only the three-argument inflate is offered, so the caller
 * always supplies the parent and the attach flag. The new root goes to bind, which requires all
 * three children and otherwise throws a NullPointerException naming the first missing id.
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
import androidx.viewbinding.ViewBindings;
import com.google.android.material.chip.ChipGroup;
import com.zalrolix.easytiles.ww.R;

public final class SearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final EditText editTxt;

  private SearchBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel, @NonNull ChipGroup chipGroup, @NonNull EditText editTxt) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.chipGroup = chipGroup;
    this.editTxt = editTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching separately keeps the bound root as the inflated view; when the flag is true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.g_fragment_google_photo_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so a break leaves it on the first absent view. If
    // chip_group is missing, cancel was already found, edit_txt is never searched, and the message
    // names chip_group.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }
      id = R.id.chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }
      id = R.id.edit_txt;
      EditText editTxt = ViewBindings.findChildViewById(rootView, id);
      if (editTxt == null) {
        break missingId;
      }
      return new SearchBinding((LinearLayout) rootView, cancel, chipGroup, editTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
