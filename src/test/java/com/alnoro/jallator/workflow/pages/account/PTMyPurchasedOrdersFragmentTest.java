/*
 * Tests the purchased orders page inside StartActivity against a local backend. Only the signed-in
 * account's orders are listed, a row opens the order detail, and the detail opens photo review for
 * that order. A second test hosts the page alone in reprint mode from Contact Us. It checks that
 * filtering keeps only reprintable orders and that the list and header follow the filtered orders.
 */
package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.reviewphoto.ReviewPhotoActivity;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PTMyPurchasedOrdersFragmentTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppPreferences.instance().putBoolean("privacy_accepted", true);
        server = BackendServer.startForApp();
    }

    @After
    public void tearDown() {
        server.close();
        // The session key is removed, so later tests start signed out.
        AppPreferences.instance().remove("session_key");
    }

    /**
     * Searches two levels, the activity's fragments and then each one's child fragments, and
     * returns the first purchased page. If none is found, the test fails.
     */
    private static PTMyPurchasedOrdersFragment purchased(StartActivity start) {
        for (Fragment hub : start.getSupportFragmentManager().getFragments()) {
            for (Fragment page : hub.getChildFragmentManager().getFragments()) {
                if (page instanceof PTMyPurchasedOrdersFragment) return (PTMyPurchasedOrdersFragment) page;
            }
        }
        throw new AssertionError("no Purchased page");
    }

    @Test
    public void signedInCustomerSeesHerOrderWithItsThumbnailAndReviewsItsPhotos() throws Exception {
        // This order belongs to another account and must not appear in the list.
        PlacedOrders.place(server, "bob@example.com", 1, 200);
        String orderId = PlacedOrders.place(server, "ann@example.com", 3, 400, 300);
        AppPreferences.instance().putString("email", "ann@example.com");
        AppPreferences.instance().putString("session_key", "k-ann");

        // The purchased subjump makes StartActivity show the purchased page at start.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent().putExtra("subjump", "purchased")).setup().get();
        PTMyPurchasedOrdersFragment page = purchased(start);
        PTProjectsFragmentTest.waitFor(() -> page.adapter.getGroupCount() > 0);
        // There is one group, because only the order of the account whose session key is stored is
        // listed.
        assertEquals(1, page.adapter.getGroupCount());
        // The last request the page made carries the stored session key and a lateness value
        // containing Dormant.
        assertEquals("k-ann", server.received.get(server.received.size() - 1).param("key"));
        assertTrue(server.received.get(server.received.size() - 1).param("lateness").contains("Dormant"));

        ViewGroup list = page.listView;
        // Views are built straight from the adapter with no recycled view: group 0 for the header
        // and child 0,0 for the first row.
        View header = page.adapter.getGroupView(0, true, null, list);
        assertEquals("Order #" + orderId, ((TextView) header.findViewById(R.id.order_id)).getText().toString());
        View row = page.adapter.getChildView(0, 0, true, null, list);
        assertEquals("8x8 Tiles (3)", ((TextView) row.findViewById(R.id.purchased_info_product_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.purchased_info_shipping_date)).getText().toString().startsWith("Ships "));
        ImageView cover = row.findViewById(R.id.purchased_cover);
        // The cover is loaded after the row is built, so the test waits for a drawable.
        PTProjectsFragmentTest.waitFor(() -> cover.getDrawable() != null);

        // The listener is called directly; the detail receives the whole order as JSON in
        // selected_order.
        page.clickListener.onChildClick(page.listView, row, 0, 0, 0);
        Intent detailIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertTrue(detailIntent.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals(orderId, new JSONObject(detailIntent.getStringExtra("selected_order")).getString("order_id"));

        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, detailIntent).setup().get();
        assertEquals("8x8 Tiles (3)", ((TextView) detail.findViewById(R.id.order_detail_product)).getText().toString());
        detail.findViewById(R.id.btn_review_photos).performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReviewPhotoActivity.class.getName(), review.getComponent().getClassName());
        // Review receives only the order id, not the JSON.
        assertEquals(orderId, review.getStringExtra("order_id"));
    }

    /**
     * One attempt and one shipment share attempt id 1, product type 8 and ship key S1; only the
     * shipment carries the reprintable flag.
     */
    private static JSONObject order(String id, String status, boolean reprintable) throws Exception {
        return new JSONObject().put("order_id", id).put("status", status)
                .put("attempts", new org.json.JSONArray().put(new JSONObject().put("attempt_id", 1).put("product_type_id", 8).put("ship_key", "S1")))
                .put("shipments", new org.json.JSONArray().put(new JSONObject().put("attempt_id", 1).put("product_type_id", 8)
                        .put("ship_key", "S1").put("reprintable", reprintable)));
    }

    @Test
    public void reprintFromContactUsListsOnlyReprintableOrdersAndHeadersFollowTheList() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PTMyPurchasedOrdersFragment page = new PTMyPurchasedOrdersFragment();
        Bundle args = new Bundle();
        args.putString("from_where", "from_contact_us");
        args.putString("select_order_state", "reprint");
        args.putString("subjump", "");
        page.setArguments(args);
        // commitNow attaches the page synchronously, so its list view and header exist before
        // orders are added.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.orders.add(new OrderItem(order("1", "printing", false)));
        page.orders.add(new OrderItem(order("2", "shipped", true)));
        PTMyPurchasedOrdersFragment.filterOrders(page);
        // A second call must neither drop the kept order nor duplicate its rows.
        PTMyPurchasedOrdersFragment.filterOrders(page);   // as after a second page
        assertEquals(1, page.orders.size());
        assertEquals("2", page.orders.get(0).orderId);
        // There are two items, a header and one attempt, for the one kept order; rows added again
        // by the second call would give four.
        assertEquals(2, page.listView.items.size());   // its header and its one attempt
        assertNotNull(page.orderIdText.getText());
        // The header text follows the filtered list's order 2, not the first order added.
        assertEquals("Order #2", page.orderIdText.getText().toString());
    }
}
