/*
 * Binds the verify_address layout, a ScrollView holding the name, street, second address line,
 * city, state and ZIP fields, a message text and a next button, and exposes each as a field.
 * inflate creates the layout and passes it to bind. bind looks up every child by id and fails,
 * naming the first one it cannot find.
 */
package s5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.jallator.shippingaddress.view.addressview.AddressStateView;
import com.jallator.shippingaddress.view.addressview.SmartAddress2AutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.SmartStreetAutoCompleteTextView;
import com.zalrolix.easytiles.ww.R;

public final class VerifyAddressBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AddressEditView firstNameField;

  @NonNull
  public final AddressEditView lastNameField;

  @NonNull
  public final SmartStreetAutoCompleteTextView address1Field;

  @NonNull
  public final SmartAddress2AutoCompleteTextView address2Field;

  @NonNull
  public final AddressEditView cityField;

  @NonNull
  public final AddressStateView stateField;

  @NonNull
  public final AddressEditView zipField;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button nextButton;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private VerifyAddressBinding(@NonNull ScrollView rootView, @NonNull AddressEditView firstNameField,
      @NonNull AddressEditView lastNameField,
      @NonNull SmartStreetAutoCompleteTextView address1Field,
      @NonNull SmartAddress2AutoCompleteTextView address2Field,
      @NonNull AddressEditView cityField,
      @NonNull AddressStateView stateField,
      @NonNull AddressEditView zipField,
      @NonNull TextView messageText,
      @NonNull Button nextButton) {
    this.rootView = rootView;
    this.firstNameField = firstNameField;
    this.lastNameField = lastNameField;
    this.address1Field = address1Field;
    this.address2Field = address2Field;
    this.cityField = cityField;
    this.stateField = stateField;
    this.zipField = zipField;
    this.messageText = messageText;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind checks the views before the root joins a parent. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.verify_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyAddressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id in id before searching. When a lookup comes back null, the break
    // leaves the block with that id still set, so the error below can name it. Lookups run in
    // field order, so only the first missing view is reported even when several are absent.
    missingId: {
      id = R.id.first_name_field;
      AddressEditView firstNameField = ViewBindings.findChildViewById(rootView, id);
      if (firstNameField == null) {
        break missingId;
      }

      id = R.id.last_name_field;
      AddressEditView lastNameField = ViewBindings.findChildViewById(rootView, id);
      if (lastNameField == null) {
        break missingId;
      }

      id = R.id.address1_field;
      SmartStreetAutoCompleteTextView address1Field = ViewBindings.findChildViewById(rootView, id);
      if (address1Field == null) {
        break missingId;
      }

      id = R.id.address2_field;
      SmartAddress2AutoCompleteTextView address2Field = ViewBindings.findChildViewById(rootView, id);
      if (address2Field == null) {
        break missingId;
      }

      id = R.id.city_field;
      AddressEditView cityField = ViewBindings.findChildViewById(rootView, id);
      if (cityField == null) {
        break missingId;
      }

      id = R.id.state_field;
      AddressStateView stateField = ViewBindings.findChildViewById(rootView, id);
      if (stateField == null) {
        break missingId;
      }

      id = R.id.zip_field;
      AddressEditView zipField = ViewBindings.findChildViewById(rootView, id);
      if (zipField == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // Reached only when all nine views were found. The cast throws ClassCastException if the
      // layout's root is not a ScrollView.
      return new VerifyAddressBinding((ScrollView) rootView, firstNameField, lastNameField, address1Field, address2Field, cityField, stateField, zipField, messageText, nextButton);
    }
    // getResourceName turns the numeric id into its full package:type/name form, such as a name
    // ending in id/zip_field, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with an exception instead of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
