/*
 * Binds the terms and privacy screen layout md_activity_terms_privacy: a toolbar, a loading
 * ProgressBar and a WebView under a LinearLayout root. The inflate overloads create the layout and
 * route its root through bind. bind checks that all three children are present before building the
 * binding and throws a NullPointerException naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class MdActivityTermsPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar smsWebviewActionbar;

  @NonNull
  public final ProgressBar smsWebviewLoading;

  @NonNull
  public final WebView wv;

  private MdActivityTermsPrivacyBinding(@NonNull LinearLayout rootView, @NonNull Toolbar smsWebviewActionbar, @NonNull ProgressBar smsWebviewLoading, @NonNull WebView wv) {
    this.rootView = rootView;
    this.smsWebviewActionbar = smsWebviewActionbar;
    this.smsWebviewLoading = smsWebviewLoading;
    this.wv = wv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MdActivityTermsPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MdActivityTermsPrivacyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand keeps bind working on the new root; a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.md_activity_terms_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MdActivityTermsPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order, and a break leaves id on the first view not found. For
    // example, if sms_webview_loading is missing, the toolbar is found, wv is never searched, and
    // the message reports sms_webview_loading.
    missingId: {
      id = R.id.sms_webview_actionbar;
      Toolbar smsWebviewActionbar = ViewBindings.findChildViewById(rootView, id);
      if (smsWebviewActionbar == null) {
        break missingId;
      }

      id = R.id.sms_webview_loading;
      ProgressBar smsWebviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (smsWebviewLoading == null) {
        break missingId;
      }

      id = R.id.wv;
      WebView wv = ViewBindings.findChildViewById(rootView, id);
      if (wv == null) {
        break missingId;
      }

      // Reached only with all three views found; the cast of the root to LinearLayout happens
      // here, after the presence checks.
      return new MdActivityTermsPrivacyBinding((LinearLayout) rootView, smsWebviewActionbar, smsWebviewLoading, wv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
