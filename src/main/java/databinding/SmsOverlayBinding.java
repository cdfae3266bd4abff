/*
 * Binds the overlay layout R.layout.sms_overlay: a FrameLayout root, a close button, a
 * RelativeLayout dialog frame, a FrameLayout container and a WebView. The one-argument inflate
 * forwards to the three-argument one with no parent, which inflates, optionally attaches and hands
 * the root to bind. bind resolves the four children by id and builds the binding only when all are
 * present. Otherwise it throws, naming the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class SmsOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final RelativeLayout dialogFrame;

  @NonNull
  public final FrameLayout webContainer;

  @NonNull
  public final WebView webView;

  private SmsOverlayBinding(@NonNull FrameLayout rootView, @NonNull TextView closeButton, @NonNull RelativeLayout dialogFrame, @NonNull FrameLayout webContainer, @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.dialogFrame = dialogFrame;
    this.webContainer = webContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmsOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, because the attach step calls
    // parent.addView.
    View root = inflater.inflate(R.layout.sms_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsOverlayBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block: a failed lookup breaks out with id still holding that view's id. This
    // skips the constructor and reaches the throw below.
    missingId: {
      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dialog_frame;
      RelativeLayout dialogFrame = ViewBindings.findChildViewById(rootView, id);
      if (dialogFrame == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must be a FrameLayout or the cast
      // fails.
      return new SmsOverlayBinding((FrameLayout) rootView, closeButton, dialogFrame, webContainer, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
