/*
 * Robolectric test of how the holiday-card and self-ink-stamp carts choose their first shipping
 * address when their cart activity is set up. addressBook replaces the address database's rows on
 * a worker thread and waits for the work to finish. Each cart activity is then built, and its
 * singleton cart and its first content view's text are checked. The carts' address lists are
 * cleared before a build, because an address already in a cart is kept.
 */
package com.alnoro.jallator.workflow.pages.holidaycard.finallize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.upsell.stamp.finalize.PTSelfInkStampShoppingCartActivity;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.screens.mydeals.upsell.holidaycard.model.MDHolidayCardCart;
import com.zalrolix.screens.mydeals.upsell.ink_stamp.model.MDSelfInkStampCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import dao.AddressDao;

@RunWith(RobolectricTestRunner.class)
public class CheckoutHostsTest {

    /**
     * Only isDefault and lastUsed differ between the test addresses in ways that matter to the
     * choice; city is fixed.
     */
    private static ShippingAddress address(String id, String street, boolean isDefault, long lastUsed) {
        ShippingAddress address = new ShippingAddress();
        address.id = id;
        address.address1 = street;
        address.city = "Springfield";
        address.isDefault = isDefault;
        address.lastUsed = lastUsed;
        return address;
    }

    private static void addressBook(ShippingAddress... addresses) throws Exception {
        // Database work runs on a single-thread executor; get() blocks until the delete and
        // inserts are done and rethrows any failure from them.
        Executors.newSingleThreadExecutor().submit(() -> {
            AddressDao dao = ShippingAddressDatabase.getInstance().getAddressDao();
            for (ShippingAddress old : dao.getAll()) dao.delete(old);
            for (ShippingAddress address : addresses) dao.insert(address);
        }).get();
    }

    /**
     * Reads the text of the first child under the activity's content root, which must be a
     * TextView.
     */
    private static String text(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void cartsStartWithTheDefaultAddress() throws Exception {
        MDHolidayCardCart.getInstance().getShippingAddress().clear();
        // Address 1 was used later (50 against 10), but address 2 is the default and must win.
        addressBook(address("1", "1 Old Road", false, 50), address("2", "2 Home Street", true, 10));

        Activity holiday = Robolectric.buildActivity(PTHolidayCardShoppingCartActivity.class).setup().get();
        assertEquals("2", MDHolidayCardCart.getInstance().getShippingAddress().get(0).id);
        assertEquals("Ship to\n2 Home Street\nSpringfield", text(holiday));
        // an address already in the cart is kept
        Robolectric.buildActivity(PTHolidayCardShoppingCartActivity.class).setup();
        assertEquals(1, MDHolidayCardCart.getInstance().getShippingAddress().size());

        // without a default the address used last is taken; an empty book leaves the stamp cart empty
        addressBook(address("3", "3 Lane", false, 5), address("4", "4 Avenue", false, 90));
        MDSelfInkStampCart.getInstance().setAddresses(new ArrayList<>());
        Robolectric.buildActivity(PTSelfInkStampShoppingCartActivity.class).setup();
        // With no default, address 4 (lastUsed 90) beats address 3 (lastUsed 5).
        assertEquals("4", MDSelfInkStampCart.getInstance().addresses.get(0).id);
        addressBook();
        MDSelfInkStampCart.getInstance().setAddresses(new ArrayList<>());
        Activity stamp = Robolectric.buildActivity(PTSelfInkStampShoppingCartActivity.class).setup().get();
        // An empty address book leaves the stamp cart with no address, and the screen asks for
        // one.
        assertTrue(MDSelfInkStampCart.getInstance().addresses.isEmpty());
        assertEquals("Add a shipping address", text(stamp));
    }
}
