/*
 * Binds the preview page layout: a title, a photo area, a progress bar, a FrameLayout preview
 * area, a RecyclerView of items and a continue button, all under one LinearLayout root. inflate
 * builds the tree detached from parent and optionally adds it. It then calls bind, which fetches
 * each child by id once and passes them to the private constructor, so the public fields are the
 * only handles callers need.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class PreviewPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the view getRoot returns, since bind takes it from the root view itself rather
   * than looking it up by id.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout layoutPhoto;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout layoutPreview;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final Button btnContinue;

  private PreviewPageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutRoot, @NonNull TextView tvTitle, @NonNull LinearLayout layoutPhoto, @NonNull ProgressBar progressBar, @NonNull FrameLayout layoutPreview, @NonNull RecyclerView rvItems, @NonNull Button btnContinue) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.tvTitle = tvTitle;
    this.layoutPhoto = layoutPhoto;
    this.progressBar = progressBar;
    this.layoutPreview = layoutPreview;
    this.rvItems = rvItems;
    this.btnContinue = btnContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only supplies layout params; attachToParent true
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.md_fragment_pcu_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewPageBinding bind(@NonNull View rootView) {
    // This cast and the one passed to the constructor both need the root to be a LinearLayout,
    // else ClassCastException.
    LinearLayout layoutRoot = (LinearLayout) rootView;
    TextView tvTitle = rootView.findViewById(R.id.tv_title);
    LinearLayout layoutPhoto = rootView.findViewById(R.id.layout_photo);
    ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
    FrameLayout layoutPreview = rootView.findViewById(R.id.layout_preview);
    RecyclerView rvItems = rootView.findViewById(R.id.rv_items);
    Button btnContinue = rootView.findViewById(R.id.btn_continue);
    return new PreviewPageBinding((LinearLayout) rootView, layoutRoot, tvTitle, layoutPhoto, progressBar, layoutPreview, rvItems, btnContinue);
  }
}
