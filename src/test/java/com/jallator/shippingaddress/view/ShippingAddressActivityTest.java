/*
 * Drives the shipping-address screens end to end under Robolectric against a local backend server,
 * then checks what lands in the local database and on the server. Each test opens the activity and
 * fills the verify form through fill. For facility addresses it reads the list that facilities
 * lays out, and stored and onServer read the saved rows back from both sides. startServer and stop
 * run around every test, and stop also closes and clears the shared database instance so the next
 * test starts with an empty store. waitFor lets background work finish by polling a condition
 * while draining the main looper.
 */
package com.jallator.shippingaddress.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallator.shippingaddress.AddressApiStore;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.fragment.SelectMapAddressFragment;
import com.jallator.shippingaddress.view.fragment.VerifyAddressFragment;
import com.jallator.shippingaddress.viewmodel.ShippingAddressViewModel;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import api.ApiClientHolder;
import backend.BackendServer;
import q5.PrisonRules;
import s5.VerifyAddressBinding;

@RunWith(RobolectricTestRunner.class)
public class ShippingAddressActivityTest {

    /**
     * Started fresh for each test; its received list records the requests the app sent, which the
     * verify test checks stays empty while the form still has errors.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.startForApp();
    }

    @After
    public void stop() {
        server.close();
        // The database is a static singleton; closing and nulling it here keeps rows saved by one
        // test from showing up in the next.
        if (ShippingAddressDatabase.instance != null) {
            ShippingAddressDatabase.instance.close();
            ShippingAddressDatabase.instance = null;
        }
    }

    /**
     * Polls at most 3001 times, sleeping 10 ms and running pending main-looper tasks each round,
     * so results posted to the main thread get delivered; it gives up with an AssertionError after
     * roughly 30 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 3000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ShippingAddressActivity open() {
        // setup drives the activity through create, start and resume; idling afterwards lets the
        // first page fragment attach before tests look it up.
        ShippingAddressActivity activity = Robolectric.buildActivity(ShippingAddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment page(ShippingAddressActivity activity) {
        // Whatever fragment currently fills the address container, so callers cast it to the page
        // they expect at that point of the flow.
        return activity.getSupportFragmentManager().findFragmentById(R.id.address_container);
    }

    private static VerifyAddressBinding fill(ShippingAddressActivity activity, String first, String last, String street,
                                             String city, String state, String zip) {
        VerifyAddressBinding b = ((VerifyAddressFragment) page(activity)).binding;
        b.firstNameField.setText(first);
        b.lastNameField.setText(last);
        b.address1Field.setText(street);
        b.cityField.setText(city);
        b.stateField.setData(state);
        b.zipField.setText(zip);
        // Submits the form and idles once, so local validation is visible on the returned binding;
        // server replies arrive later and need waitFor.
        b.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    /** The facility rows, laid out. */
    private static RecyclerView facilities(ShippingAddressActivity activity) throws InterruptedException {
        // The facility lookup goes through the server, so this waits until the list page replaces
        // the form.
        waitFor(() -> page(activity) instanceof SelectMapAddressFragment);
        RecyclerView list = ((SelectMapAddressFragment) page(activity)).binding.recyclerView;
        // RecyclerView creates its child rows only during layout, so measuring and laying it out
        // at a fixed 1080 by 1920 is what makes getChildAt return rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<ShippingAddress> stored() throws Exception {
        // The query runs on a separate single-thread executor rather than the test thread, and the
        // test blocks on get for its result.
        List<ShippingAddress> rows = Executors.newSingleThreadExecutor()
                .submit(() -> ShippingAddressDatabase.getInstance().getAddressDao().getAll()).get();
        // Sorting by first name fixes the order, so Ann comes before Bo however the store returns
        // them.
        rows.sort(Comparator.comparing(a -> a.firstName));
        return rows;
    }

    private static JSONArray onServer() throws Exception {
        // Reads the address list back through the app's own API client and blocks on the first
        // emission.
        return ApiClientHolder.getService(AddressApiStore.class).getAddressList("US").blockingFirst().getJSONArray("addresses");
    }

    @Test
    public void twoAddressesSavedThroughTheScreensAreStoredAndOneCanBeDeleted() throws Exception {
        ShippingAddressActivity first = open();
        fill(first, "Ann", "Lee", "200 Oak Ave", "Portland", "OR", "97201");
        // Saving a plain street address closes the activity, so finishing marks the save as done.
        waitFor(first::isFinishing);

        ShippingAddressActivity second = open();
        fill(second, "Bo", "Kim", "1 Correction Way", "Riverbend", "TX", "75001");
        RecyclerView list = facilities(second);
        // This street leads to the facility list instead, which holds two entries.
        assertEquals(2, list.getChildCount());
        assertEquals("Riverbend Correctional Center", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_ship).performClick();
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        // Shipping to a facility shows a rules dialog first; accepting it completes the save and
        // records that the rules were shown.
        rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(second::isFinishing);
        assertTrue(PrisonRules.isPrisonRuleShowed());

        List<ShippingAddress> rows = stored();
        assertEquals(2, rows.size());
        assertEquals("200 Oak Ave", rows.get(0).address1);
        // After sorting, index 0 is Ann's street address and index 1 is Bo's facility address,
        // which carries the facility's unit as address2.
        assertFalse(rows.get(0).isPrisonAddress);
        assertEquals("Unit A", rows.get(1).address2);
        assertTrue(rows.get(1).isPrisonAddress);
        JSONArray remote = onServer();
        assertEquals(2, remote.length());
        // The server keeps the same ids as the local rows, in the same order.
        assertEquals(rows.get(0).id, remote.getJSONObject(0).getString("id"));
        assertEquals("Kim", remote.getJSONObject(1).getString("last_name"));

        // A one-element array so the callback lambda can set a flag that the test then polls.
        boolean[] deleted = {false};
        new ShippingAddressViewModel().delete(rows.get(0), () -> deleted[0] = true);
        waitFor(() -> deleted[0]);
        // Deleting Ann leaves only Bo, both locally and on the server.
        assertEquals("Bo", stored().get(0).firstName);
        assertEquals(1, stored().size());
        assertEquals(rows.get(1).id, onServer().getJSONObject(0).getString("id"));
        assertEquals(1, onServer().length());
    }

    @Test
    public void verifyingMarksEmptyFieldsThenTheServersCorrections() throws Exception {
        ShippingAddressActivity activity = open();
        VerifyAddressBinding b = fill(activity, "Ann", "Lee", "100 Main St", "", "", "62701");
        // City and state are left blank, so only those two fields are marked, the message explains
        // the problem, and nothing is sent to the server.
        assertNotNull(b.cityField.getError());
        assertNotNull(b.stateField.getError());
        assertNull(b.zipField.getError());
        assertNull(b.address1Field.getError());
        assertEquals(activity.getString(R.string.VERIFY_ADDRESS_CORRECT_ERROR_MESSAGE), b.messageText.getText().toString());
        assertTrue(server.received.isEmpty());

        // Filling the state clears its error while the city, still blank, keeps one.
        b = fill(activity, "Ann", "Lee", "100 Main St", "", "IL", "62701");
        assertNull(b.stateField.getError());
        assertNotNull(b.cityField.getError());

        // A blank last name is caught the same way, and still no request has gone out.
        b = fill(activity, "Ann", "", "100 Main St", "Springfeld", "IL", "62701");
        assertNotNull(b.lastNameField.getError());
        assertTrue(server.received.isEmpty());

        // With every field filled the server is called; it replies with the city spelled
        // Springfield, which the form shows and marks with an error instead of saving.
        VerifyAddressBinding form = fill(activity, "Ann", "Lee", "100 Main St", "Springfeld", "IL", "62701");
        waitFor(() -> "Springfield".equals(form.cityField.getDataText()));
        assertNotNull(form.cityField.getError());
        assertFalse(activity.isFinishing());

        // A second submit accepts the corrected address, and the saved row carries the server's
        // spelling.
        form.nextButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals("Springfield", stored().get(0).city);
    }

    @Test
    public void aFacilityThatIsNoPrisonGoesBackToTheFormAndIsSavedAsNoPrison() throws Exception {
        ShippingAddressActivity activity = open();
        fill(activity, "Bo", "Kim", "1 Correction Way", "Riverbend", "TX", "75001");
        RecyclerView list = facilities(activity);
        // The second facility row hides its ship button until the row itself is clicked; the list
        // is laid out again because the click changes the rows.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_ship).getVisibility());
        list.getChildAt(1).performClick();
        list = facilities(activity);
        list.getChildAt(1).findViewById(R.id.btn_ship).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Shipping to that entry returns to the form with its unit in the second address line
        // instead of saving at once.
        VerifyAddressBinding form = ((VerifyAddressFragment) page(activity)).binding;
        assertEquals("Bldg 2", form.address2Field.getDataText());
        form.nextButton.performClick();
        waitFor(activity::isFinishing);
        ShippingAddress saved = stored().get(0);
        assertEquals("Bldg 2", saved.address2);
        // Saved through the form, the address is stored without the facility flag.
        assertFalse(saved.isPrisonAddress);
    }

    @Test
    public void aStreetSuggestionFillsTheFormAndItsUnitsArePickedFromAList() throws Exception {
        ShippingAddressActivity activity = open();
        VerifyAddressFragment page = (VerifyAddressFragment) page(activity);
        AutoCompleteTextView street = (AutoCompleteTextView) page.binding.address1Field.et;
        street.requestFocus();
        street.setText("100 ma");
        // Typing a partial street starts a suggestion lookup; the test waits until the field's
        // list has entries.
        waitFor(() -> !page.binding.address1Field.getAutoCompleteList().isEmpty());
        // Renders the first suggestion through the field's adapter, with a throwaway parent, to
        // read its label: street, unit count in parentheses, then city, state and zip.
        View row = street.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("100 Main St (3), Springfield IL 62701", ((TextView) row).getText().toString());

        // Calls the page's item-click handler directly, as a tap on that row would.
        page.onItemClick(null, row, 0, 0);
        assertEquals("Springfield", page.binding.cityField.getDataText());
        assertEquals("IL", page.binding.stateField.getData());
        assertEquals("62701", page.binding.zipField.getDataText());
        // Because the suggestion has three units a chooser appears after the form is filled;
        // picking position 1 puts Apt 2 into the second address line.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, units.getListView().getCount());
        units.getListView().performItemClick(null, 1, 1);
        assertEquals("Apt 2", page.binding.address2Field.getDataText());
    }
}
