/*
 * Binds the preview layout's four required children to typed fields. inflate inflates the layout
 * unattached, adds it to the parent only when asked, and hands the root to bind. bind looks up
 * each child by id in declaration order; the first one not found breaks out of the labelled block,
 * and the code after it throws NullPointerException naming that id. The root is cast to
 * FrameLayout, so a root of another type fails with ClassCastException rather than the
 * missing-view error.
 */
package od;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class FragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final RecyclerView previewList;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final TextView selectText;

  private FragmentPreviewBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomBar, @NonNull RecyclerView previewList, @NonNull ImageView selectIcon, @NonNull TextView selectText) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.previewList = previewList;
    this.selectIcon = selectIcon;
    this.selectText = selectText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent, so its own layout attributes
    // go unused.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent build layout params from the root's
    // attributes, while the attaching is left to the step below.
    View root = inflater.inflate(R.layout.g_fragment_preview, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a break it holds the first view that was not found.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.preview_list;
      RecyclerView previewList = ViewBindings.findChildViewById(rootView, id);
      if (previewList == null) {
        break missingId;
      }

      id = R.id.select_icon;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.select_text;
      TextView selectText = ViewBindings.findChildViewById(rootView, id);
      if (selectText == null) {
        break missingId;
      }

      return new FragmentPreviewBinding((FrameLayout) rootView, bottomBar, previewList, selectIcon, selectText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
