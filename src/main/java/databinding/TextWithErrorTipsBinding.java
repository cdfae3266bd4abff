/*
 * Binds R.layout.md_view_text_error_tips: a LinearLayout root with a title, an AppCompatEditText
 * for the content and a text view for the error tip. Either inflate overload builds the layout,
 * attaches it only on request and hands the root to bind. bind fetches the three views by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class TextWithErrorTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final AppCompatEditText tvContent;

  @NonNull
  public final TextView tvErrorTips;

  private TextWithErrorTipsBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull AppCompatEditText tvContent, @NonNull TextView tvErrorTips) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvContent = tvContent;
    this.tvErrorTips = tvErrorTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextWithErrorTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextWithErrorTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; the addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.md_view_text_error_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextWithErrorTipsBinding bind(@NonNull View rootView) {
    // There are no presence checks here: if a view is absent, findViewById yields null and the
    // binding keeps that null in a field marked NonNull.
    TextView tvTitle = rootView.findViewById(R.id.tv_title);
    AppCompatEditText tvContent = rootView.findViewById(R.id.tv_content);
    TextView tvErrorTips = rootView.findViewById(R.id.tv_error_tips);
    // The root must be a LinearLayout for this cast.
    return new TextWithErrorTipsBinding((LinearLayout) rootView, tvTitle, tvContent, tvErrorTips);
  }
}
