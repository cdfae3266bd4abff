/*
 * Holds the views of layout md_fragment_pcu_exit: the root LinearLayout, three more layouts, a
 * Button and a TextView, each looked up once in bind. inflate creates the layout without attaching
 * it, adds it to the parent when asked, and then binds it; bind can also take a root inflated
 * elsewhere. Unlike the other views, layoutRoot is not found by id.
 */
package kg;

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

public final class ExitPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, cast from the root passed to bind, so a change made through one
   * shows on the other.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutPhoto;

  @NonNull
  public final FrameLayout layoutPreview;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final TextView tvSkip;

  private ExitPageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutRoot, @NonNull LinearLayout layoutHeader, @NonNull LinearLayout layoutPhoto, @NonNull FrameLayout layoutPreview, @NonNull Button btnContinue, @NonNull TextView tvSkip) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.layoutHeader = layoutHeader;
    this.layoutPhoto = layoutPhoto;
    this.layoutPreview = layoutPreview;
    this.btnContinue = btnContinue;
    this.tvSkip = tvSkip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root; the add below attaches it when
    // asked.
    View root = inflater.inflate(R.layout.md_fragment_pcu_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitPageBinding bind(@NonNull View rootView) {
    // Taken from the root itself rather than by id, so it is present whenever the root is a
    // LinearLayout.
    LinearLayout layoutRoot = (LinearLayout) rootView;
    LinearLayout layoutHeader = rootView.findViewById(R.id.layout_header);
    LinearLayout layoutPhoto = rootView.findViewById(R.id.layout_photo);
    FrameLayout layoutPreview = rootView.findViewById(R.id.layout_preview);
    Button btnContinue = rootView.findViewById(R.id.btn_continue);
    TextView tvSkip = rootView.findViewById(R.id.tv_skip);
    return new ExitPageBinding((LinearLayout) rootView, layoutRoot, layoutHeader, layoutPhoto, layoutPreview, btnContinue, tvSkip);
  }
}
