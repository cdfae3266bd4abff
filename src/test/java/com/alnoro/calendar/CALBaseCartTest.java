/*
 * Robolectric tests of two CALBaseCart behaviours. clearCart empties the upsell collections and
 * deletes the three upsell files from the app's files folder. loadLastShippingAddress logs a
 * stored address it cannot parse.
 */
package com.alnoro.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.alnoro.jallator.tools.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CALBaseCartTest {

    @Test
    public void clearCartEmptiesUpsellsAndTheirFiles() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        String[] names = {"cart_upselling_data", "cart_upselling_result", "cart_upselling_final_result", "cart_other"};
        // createNewFile returns false if the file already exists, so each file must be new. The
        // fourth name is unrelated to upselling and must survive the clear.
        for (String name : names) assertTrue(new File(context.getFilesDir(), name).createNewFile());
        CALBaseCart cart = new CALBaseCart() { };
        cart.upsellingKeys.add("box");
        cart.upsellingFlags.put("box", true);
        cart.upsellingResults.put("box", new HashMap<>());
        // With the flags map set to null, clearCart must still finish without throwing.
        cart.upsellingFlags = null;

        cart.clearCart();

        assertTrue(cart.upsellingKeys.isEmpty());
        assertTrue(cart.upsellingResults.isEmpty());
        for (int i = 0; i < 3; i++) assertFalse(new File(context.getFilesDir(), names[i]).exists());
        assertTrue(new File(context.getFilesDir(), "cart_other").exists());
    }

    @Test
    public void aBrokenSavedAddressIsReported() {
        AppPreferences.instance().putString("last_shipping_address", "{\"addr1\":\"1 Main St\"}");
        CALBaseCart.loadLastShippingAddress();
        // Valid JSON leaves the ErrorLogger tag empty; malformed text is logged as the stored
        // string after a "savedString: " prefix.
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());

        AppPreferences.instance().putString("last_shipping_address", "{broken");
        CALBaseCart.loadLastShippingAddress();
        assertEquals("savedString: {broken", ShadowLog.getLogsForTag("ErrorLogger").get(0).msg);
    }
}
