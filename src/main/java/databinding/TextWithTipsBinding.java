/*
 * Binds R.layout.md_view_text_tips, a LinearLayout root with a title and an AppCompatEditText,
 * looked up by the ids tv_title and tv_content. inflate creates and optionally attaches the
 * layout, and bind collects the two views.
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

public final class TextWithTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final AppCompatEditText tvContent;

  private TextWithTipsBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull AppCompatEditText tvContent) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextWithTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextWithTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.md_view_text_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextWithTipsBinding bind(@NonNull View rootView) {
    // Neither lookup is checked, so a view missing from the layout becomes a null field.
    TextView tvTitle = rootView.findViewById(R.id.tv_title);
    AppCompatEditText tvContent = rootView.findViewById(R.id.tv_content);
    return new TextWithTipsBinding((LinearLayout) rootView, tvTitle, tvContent);
  }
}
