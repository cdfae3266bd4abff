/*
 * Robolectric tests of the cart screen against a local BackendServer. openFromWorkflowScreen opens
 * the cart the way a user does, through the cart menu item of the project-type screen, and then
 * launches the Intent that screen started. awaitReply pumps the main looper until the loading
 * message changes, so the tests can read the result of the summary request. reset runs before and
 * after each test to clear the current project and the promo overlay, both shared singletons. The
 * tests check the items sent to the server, the row texts and totals, and the empty and failed
 * cases.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selecttype.PTSelectProjectTypeActivity;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import api.PromoOverlayManager;
import backend.BackendServer;
import cart.CartManager;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    /**
     * Builds one cart line for the pt_8x8 SKU; type is the frame style, which shows up in the
     * caption, for example "Black frame".
     */
    private static PTItem tile(String type, int quantity) {
        PTItem item = new PTItem();
        item.skuId = "pt_8x8";
        item.type = type;
        item.quantity = quantity;
        return item;
    }

    private static String text(ShoppingCartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ShoppingCartActivity openFromWorkflowScreen() {
        // a workflow screen (project type): its menu has the cart item, and selecting 10001 opens the cart
        PTSelectProjectTypeActivity screen = Robolectric.buildActivity(PTSelectProjectTypeActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem cartItem = menu.findItem(10001);
        assertEquals("Cart", cartItem.getTitle().toString());
        screen.onOptionsItemSelected(cartItem);
        // Robolectric records the Intent instead of starting the activity, so the test checks its
        // target class and builds the cart screen from it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
    }

    private static void awaitReply(ShoppingCartActivity activity, String loading) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. Each round idles the main looper so that
        // callbacks posted by the background request run. The loop ends as soon as the message
        // text differs from the loading text.
        for (int i = 0; i < 250 && loading.equals(text(activity, R.id.cart_message)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    @After
    public void reset() {
        CartManager.getInstance().currentProject = null;
        PromoOverlayManager.getInstance().setPromoOverlay(null, 0);
    }

    @Test
    public void cartShowsItemsDiscountAndTotal() throws Exception {
        PTProject project = new PTProject();
        project.items.add(tile("black", 2));
        project.items.add(tile("white", 3));
        CartManager.getInstance().currentProject = project;
        // The overlay expires one minute from now, so it is still active while the request runs.
        PromoOverlayManager.getInstance().setPromoOverlay("TILES20", System.currentTimeMillis() + 60_000);
        try (BackendServer server = BackendServer.startForApp()) {
            ShoppingCartActivity cart = openFromWorkflowScreen();
            awaitReply(cart, "Calculating your total…");

            JSONArray sent = new JSONArray(server.received.get(0).param("items"));
            // Items are sent in the order they were added, so index 1 is the white line with
            // quantity 3.
            assertEquals(3, sent.getJSONObject(1).getInt("qty"));
            LinearLayout rows = cart.findViewById(R.id.cart_items);
            assertEquals(2, rows.getChildCount());
            View first = rows.getChildAt(0);
            assertEquals("8x8 Tiles - Black frame", ((TextView) first.findViewById(R.id.cart_item_caption)).getText().toString());
            assertEquals("× 2", ((TextView) first.findViewById(R.id.cart_item_qty)).getText().toString());
            // five tiles of a style cost 15.00 each, 20% off: 2 x 12.00
            assertEquals("$24.00", ((TextView) first.findViewById(R.id.cart_item_amount)).getText().toString());
            // The white line: 3 tiles at 12.00 each is 36.00. The subtotal of 75.00 is 5 x 15.00
            // and the discount is 20% of it, 15.00. The tax of 4.80 is 8% of the discounted 60.00,
            // and 60.00 + 0.00 shipping + 4.80 gives the 64.80 total.
            assertEquals("$36.00", ((TextView) rows.getChildAt(1).findViewById(R.id.cart_item_amount)).getText().toString());
            assertEquals("Subtotal: $75.00", text(cart, R.id.cart_subtotal));
            assertEquals("Discount: -$15.00", text(cart, R.id.cart_discount));
            assertEquals("Standard: $0.00", text(cart, R.id.cart_shipping));
            assertEquals("Tax: $4.80", text(cart, R.id.cart_tax));
            assertEquals("Total: $64.80", text(cart, R.id.cart_total));
            // A successful summary sets cartCost to the total shown.
            assertEquals(64.80f, Cart.getInstance().cartCost, 0.001);
            assertEquals("20% off all tiles", cart.cartSummary.promoOverlayDesc);
        }
    }

    @Test
    public void emptyCartAndFailedSummary() throws Exception {
        try (BackendServer server = BackendServer.startForApp()) {
            ShoppingCartActivity empty = openFromWorkflowScreen();
            // With no current project the cart shows the empty message and sends no request at
            // all.
            assertEquals("Your cart is empty", text(empty, R.id.cart_message));
            assertTrue(server.received.isEmpty());

            PTProject project = new PTProject();
            project.items.add(tile("black", 1));
            // An unknown SKU makes the summary request fail. The test expects the error message,
            // and expects cartCost to keep its earlier value of 7.
            project.items.get(0).skuId = "pt_unknown";
            CartManager.getInstance().currentProject = project;
            Cart.getInstance().cartCost = 7;
            // Built without an Intent, to show the cart screen also works when opened directly.
            ShoppingCartActivity failed = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
            awaitReply(failed, "Calculating your total…");
            assertEquals("Your total could not be calculated. Please try again.", text(failed, R.id.cart_message));
            assertEquals(7f, Cart.getInstance().cartCost, 0);
        }
    }
}
