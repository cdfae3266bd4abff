/*
 * Reads the order from its intent extra and picks the attempt to show. It fills the date, status,
 * product name, shipping text and cover image from the order, that attempt and the attempt's
 * shipment. Two buttons open the order's photos in ReviewPhotoActivity or contact support about
 * the order.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.reviewphoto.ReviewPhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONException;
import org.json.JSONObject;

import managers.OrderManager;

/**
 * One purchased order: extras "selected_order" (its JSON), "selected_attempt" and
 * "selected_product_type_id" (the product picked; a pack is sent negative). Its photos open in
 * review photos, at once with "openGalleryPreviewPO".
 */
public class MyOrderDetailActivity extends FBYActivity {
    public OrderItem order;
    public OrderItem.OrderAttempt attempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            order = new OrderItem(new JSONObject(getIntent().getStringExtra("selected_order")));
        } catch (JSONException | NullPointerException e) {
            finish();
            return;
        }
        int attemptId = getIntent().getIntExtra("selected_attempt", -1);
        // The sign is dropped, so the id is compared both with plain product type ids and with
        // pack type times product type id. For example, extra -6 matches an attempt with product
        // type 3 and pack type 2, since 2 × 3 = 6.
        int typeId = Math.abs(getIntent().getIntExtra("selected_product_type_id", 0));
        for (OrderItem.OrderAttempt a : order.attempts) {
            // There is no break, so when several attempts match, the last one wins.
            if (a.attemptId == attemptId && (a.productTypeId == typeId || a.packType * a.productTypeId == typeId)) attempt = a;
        }
        // Falls back to the first attempt. With no attempts at all, the product, shipping and
        // cover views keep what the layout gives them.
        if (attempt == null && !order.attempts.isEmpty()) attempt = order.attempts.get(0);
        setTitle(getString(R.string.strOrderSummaryFmt, order.orderId));
        ((TextView) findViewById(R.id.order_detail_date)).setText(order.orderDate);
        ((TextView) findViewById(R.id.order_detail_status)).setText(getString(R.string.TXT_ORDER_STATUS, order.status.name()));
        if (attempt != null) {
            ((TextView) findViewById(R.id.order_detail_product)).setText(attempt.productName);
            OrderItem.ShipmentInfo shipment = OrderItem.getShipforAttempt(attempt.productTypeId, attempt.attemptId, attempt.shipKey, order.shipments);
            // Without a matching shipment the shipping text is left unset. Otherwise a null ship
            // or arrive text shows as empty, and the two appear on separate lines.
            if (shipment != null) {
                ((TextView) findViewById(R.id.order_detail_shipping)).setText((shipment.delivery.shipText != null ? shipment.delivery.shipText : "") + "\n" + (shipment.delivery.arriveText != null ? shipment.delivery.arriveText : ""));
            }
            ImageLoader.getInstance().displayImage(attempt.thumbnailUrl, (ImageView) findViewById(R.id.order_detail_cover), PurpleRainApp.getThumbnailDisplayOptions());
        }
        findViewById(R.id.btn_review_photos).setOnClickListener(v -> reviewPhotos());
        findViewById(R.id.btn_contact_support).setOnClickListener(v -> OrderManager.getInstance().contactSupport(this, order.orderId, "Order Status"));
        // Only on a fresh start, so recreating the screen, for instance after rotation, doesn't
        // open the review a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra("openGalleryPreviewPO", false)) {
            reviewPhotos();
        }
    }

    private void reviewPhotos() {
        startActivity(new Intent(this, ReviewPhotoActivity.class).putExtra("order_id", order.orderId).putExtra("album_id", order.albumId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
