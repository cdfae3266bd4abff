package managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;
import com.alnoro.jallator.workflow.pages.account.OrderItem;
import com.zalrolix.easytiles.ww.R;

/**
 * What a customer can do about a purchased order. Requests to cancel, ship, change the address,
 * reprint or ask about an order go to customer support as an email naming the order.
 */
public final class OrderManager {
    private static final OrderManager instance = new OrderManager();

    /** The order the customer last picked in the order list. */
    public OrderItem selectedOrder;

    public static OrderManager getInstance() {
        return instance;
    }

    /** An order not yet shipped can be cancelled (the attempt and shipment, when given, narrow nothing more). */
    public boolean canCancel(OrderItem order, OrderItem.OrderAttempt attempt, OrderItem.ShipmentInfo shipment) {
        return !order.expired && (order.status == OrderItem.OrderStatus.auto_sending || order.status == OrderItem.OrderStatus.printing);
    }

    /** A shipped order with a shipment that may be reprinted. */
    public boolean canReprint(OrderItem order) {
        if (order.status != OrderItem.OrderStatus.shipped) return false;
        for (OrderItem.ShipmentInfo shipment : order.shipments) {
            if (shipment.reprintable) return true;
        }
        return false;
    }

    /** Opens the detail of the selected order. */
    public void viewOrder(Activity activity, String orderId) {
        if (selectedOrder == null || !orderId.equals(selectedOrder.orderId)) return;
        activity.startActivity(new Intent(activity, MyOrderDetailActivity.class).putExtra("selected_order", selectedOrder.orderJson));
    }

    public void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.TXT_OK, null).show();
    }

    public void requestCancel(Activity activity, String orderId) {
        email(activity, activity.getString(R.string.order_request_cancel, orderId), null);
    }

    public void requestShipping(Activity activity, String orderId) {
        email(activity, activity.getString(R.string.order_request_shipping, orderId), null);
    }

    public void changeShippingAddress(Activity activity, String orderId, String orderKey) {
        email(activity, activity.getString(R.string.order_request_address, orderId), activity.getString(R.string.order_key, orderKey));
    }

    /** Asks about the order; with withStatus the email tells where the order is. */
    public void contactForOrder(Activity activity, String orderId, boolean withStatus) {
        String status = withStatus && selectedOrder != null && orderId.equals(selectedOrder.orderId)
                ? activity.getString(R.string.TXT_ORDER_STATUS, selectedOrder.status.name()) : null;
        email(activity, activity.getString(R.string.order_request_contact, orderId), status);
    }

    public void contactSupport(Activity activity, String orderId, String subject) {
        email(activity, subject + " #" + orderId, null);
    }

    /** A reprint of the whole order; with pickItems support asks which items. */
    public void reprintOrder(Activity activity, String orderId, String subject, boolean pickItems) {
        email(activity, activity.getString(R.string.order_request_reprint, orderId), pickItems ? subject : null);
    }

    /** A reprint of the items picked. */
    public void pickItems(Activity activity, String orderId, String orderKey, String[] itemIds) {
        email(activity, activity.getString(R.string.order_request_reprint, orderId),
                activity.getString(R.string.order_reprint_items, TextUtils.join(", ", itemIds)) + "\n" + activity.getString(R.string.order_key, orderKey));
    }

    private static void email(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
