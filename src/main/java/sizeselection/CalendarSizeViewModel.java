/*
 * Holds the size screen's chosen sku and first month, and on startNext picks the sku to use, reads
 * the template asset and passes both to the calendar's photo picker. The start date is restored
 * from the SavedStateHandle under "key_start_date" when the model is created. The live data fields
 * tell the screen about loading, errors and the loaded templates.
 */
package sizeselection;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;

import org.json.JSONObject;

import product.CalendarProductConfig;
import product.ProductSku;

/**
 * The size screen's state: the chosen size and first month, and the design's templates, which next
 * loads before it creates the project and opens the photo picker.
 */
public class CalendarSizeViewModel extends ViewModel {
    public final SavedStateHandle savedState;
    public final MutableLiveData<CALStartDate> startDate = new MutableLiveData<>();
    public final MutableLiveData<JSONObject> templateState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public final MutableLiveData<String> errorState = new MutableLiveData<>();
    /** Set when the product page is skipped: the default size is taken. */
    public boolean hidePdp;
    public ProductSku sku;

    public CalendarSizeViewModel(SavedStateHandle savedState) {
        this.savedState = savedState;
        // A saved date is copied only when one is present, so a fresh screen has no start date
        // until the screen sets one.
        CALStartDate saved = savedState.get("key_start_date");
        if (saved != null) startDate.setValue(saved);
    }

    public void startNext(FragmentActivity activity) {
        // The user's sku is used only when one is set and the product page was shown. With hidePdp
        // set, or with no sku, the default from CalendarProductConfig is used.
        ProductSku chosen = sku != null && !hidePdp ? sku : CalendarProductConfig.getDefaultSkus();
        // If either value is missing, the method stops with an error before the loading flag is
        // raised.
        if (chosen == null || startDate.getValue() == null) {
            errorState.setValue("no calendar size");
            return;
        }
        loadingState.setValue(true);
        JSONObject templates;
        try {
            templates = CalendarProductConfig.readAsset("calendar/templates.json");
        } catch (IllegalStateException e) {
            loadingState.setValue(false);
            errorState.setValue(e.getMessage());
            return;
        }
        templateState.setValue(templates);
        loadingState.setValue(false);
        // optJSONObject gives null when "pages" is absent, and then null is what gets passed on.
        CALHomeFragment.doStartSelectPhoto(activity, null, chosen, startDate.getValue(), templates, templates.optJSONObject("pages"));
    }
}
