/*
 * Holds typed references to the sign-in layout's root LinearLayout, its image view and its three
 * text views. Both paths end in bind: inflate first creates the layout from
 * R.layout.g_fragment_signin, and bind then looks up each child by id. The binding is built only
 * when every child is found; otherwise bind throws an exception naming the missing view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalrolix.easytiles.ww.R;

public final class SignInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgSource;

  @NonNull
  public final TextView tvButtonSignin;

  @NonNull
  public final TextView tvSignin;

  @NonNull
  public final TextView tvSigninDescription;

  private SignInBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgSource, @NonNull TextView tvButtonSignin,
      @NonNull TextView tvSignin, @NonNull TextView tvSigninDescription) {
    this.rootView = rootView;
    this.imgSource = imgSource;
    this.tvButtonSignin = tvButtonSignin;
    this.tvSignin = tvSignin;
    this.tvSigninDescription = tvSigninDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.g_fragment_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break out of the block, it still holds the id
    // that was not found. The checks run in the order written, so only the first missing view is
    // reported.
    int id;
    missingId: {
      id = R.id.img_source;
      ImageView imgSource = ViewBindings.findChildViewById(rootView, id);
      if (imgSource == null) {
        break missingId;
      }
      id = R.id.tv_button_signin;
      TextView tvButtonSignin = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonSignin == null) {
        break missingId;
      }
      id = R.id.tv_signin;
      TextView tvSignin = ViewBindings.findChildViewById(rootView, id);
      if (tvSignin == null) {
        break missingId;
      }
      id = R.id.tv_signin_description;
      TextView tvSigninDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSigninDescription == null) {
        break missingId;
      }
      // The root is cast to LinearLayout, so a root of another type raises ClassCastException.
      return new SignInBinding((LinearLayout) rootView, imgSource, tvButtonSignin, tvSignin, tvSigninDescription);
    }
    // Turns the missing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
