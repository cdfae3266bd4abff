/*
 * Screen listing the user's purchased orders as an expandable list, where each group is an order
 * and each child is one of its attempts. onCreate reads the arguments and resets the shared
 * thumbnail cache; onCreateView builds the views, gives the adapter the same orders list the
 * fragment owns, and starts fetchOrders when the subjump argument asks for it. fetchOrders merges
 * each response into that list, may open one requested order directly, stores the last order id
 * for the next call, and then filterOrders narrows the list for contact-us flows and redraws. Taps
 * on attempt rows go to OrderChildClickListener, which opens order detail or hands the order to
 * OrderManager for a cancel, address or reprint action.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import api.OrderApi;
import cart.CartManager;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StickyListViewHeader;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.easytiles.ww.R;
import device.DeviceUtils;
import locale.LocaleHelper;
import managers.OrderManager;
import strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides release() from FBYBaseFragment to tear down the dialog, adapter and list contents.
 */
public class PTMyPurchasedOrdersFragment extends FBYBaseFragment {

    // order id to cover thumbnail url, an empty value means the thumbnail is still loading
    public static MutableLiveData<HashMap<String, String>> thumbnailCache = new MutableLiveData<>();
    /**
     * Custom expandable list with a sticky header; onCreateView sets its fragment field to this
     * fragment.
     */
    public StickyListViewHeader listView;
    /**
     * Holds the orders list by reference, so that list must be changed in place rather than
     * replaced for the adapter to see new data.
     */
    public OrdersAdapter adapter;
    public OrderChildClickListener clickListener;

    /**
     * Every order loaded so far, deduplicated by order id ignoring case; filterOrders may shrink
     * it in place in contact-us mode.
     */
    public ArrayList<OrderItem> orders = new ArrayList<>();
    /**
     * From the arguments: null or "from_my_orders" makes a tap open order detail,
     * "from_contact_us" makes it run the selectState action instead.
     */
    public String fromWhere;
    /**
     * In contact-us mode, "cancel", "shippingaddress" or "reprint" choose both which orders stay
     * listed and what a tap does.
     */
    public String selectState;
    /**
     * Passed through to OrderManager for reprint and support requests.
     */
    public String subject;
    /**
     * Product type id as a string, parsed with StringUtils.stringToInt when choosing which attempt
     * of the requested order to open.
     */
    public String productTypeId;
    /**
     * Order to open straight away if it arrives in the first fetched response.
     */
    public String orderId;
    /**
     * Non-null only while a dialog exists; dismissLoading sets it back to null.
     */
    public ProgressDialog loadingDialog;
    /**
     * Footer row added in onCreateView and removed once a response reports no orders left.
     */
    public View footerView;
    /**
     * Raw orders array of the most recent successful response.
     */
    public JSONArray ordersJson;
    public TextView orderIdText;
    public TextView orderDateText;
    public LiveText bannerText;
    /**
     * Id of the last order in the list after each successful fetch; it stays empty until the first
     * response, which is how that first response is recognised.
     */
    public String lastOrderId;
    /**
     * Side length in pixels of the square cover thumbnails, computed in onCreate and handed to the
     * adapter.
     */
    public int coverSize;

    /**
     * Handles taps on attempt rows using its own copies of fromWhere and selectState taken at
     * construction, so later changes to the fragment's fields do not reach it.
     */
    public final class OrderChildClickListener implements ExpandableListView.OnChildClickListener {

        /**
         * Activity that starts the detail and picker screens and is passed to every OrderManager
         * action.
         */
        public Activity activity;
        public String fromWhere;
        public String selectState;

        public OrderChildClickListener(FragmentActivity fragmentActivity, String fromWhere, String selectState) {
            activity = fragmentActivity;
            this.fromWhere = fromWhere;
            this.selectState = selectState;
        }

        /**
         * Returns false only when the tapped group has no order; every other path, including a
         * caught exception, reports the click as handled.
         */
        @Override
        public final boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
            try {
                OrderItem info = (OrderItem) parent.getExpandableListAdapter().getGroup(groupPosition);
                if (info == null) {
                    Logger.e("PTMyPurchasedOrdersFragment", "onClick: order info = null");
                    return false;
                }
                // Set before any branch, so later screens can read the chosen order from
                // OrderManager.
                OrderManager.getInstance().selectedOrder = info;
                // Orders with link type 1 open their linkUrl in an external viewer and skip every
                // in-app action.
                if (info.linkType == 1) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(info.linkUrl));
                    startActivity(i);
                    return true;
                }
                // The child position indexes the order's attempts list directly.
                final OrderItem.OrderAttempt attempt = info.attempts.get(childPosition);

                if (fromWhere == null || "from_my_orders".equals(fromWhere)) {
                    Intent intent = new Intent(PTMyPurchasedOrdersFragment.this.getActivity(), MyOrderDetailActivity.class);
                    Bundle b = new Bundle();
                    // For product types 5, 41 or 35 with pack type 2, the id is sent negated and
                    // multiplied by the pack type: type 41 with pack 2 gives -82. All other
                    // attempts send the plain id, and openOrderDetail uses the same rule.
                    if ((attempt.productTypeId == 5 || attempt.productTypeId == 41 || attempt.productTypeId == 35) && attempt.packType == 2) {
                        b.putInt("selected_product_type_id", -1 * attempt.packType * attempt.productTypeId); // passing negative value
                    } else {
                        b.putInt("selected_product_type_id", attempt.productTypeId);
                    }
                    b.putInt("selected_attempt", attempt.attemptId);
                    b.putString("selected_item_id", attempt.itemId);
                    b.putString("selected_order", info.orderJson);

                    intent.putExtras(b);
                    intent.addCategory("android.intent.category.DEFAULT");
                    // Request code 1012 lets the hosting activity recognise the detail screen's
                    // result.
                    activity.startActivityForResult(intent, 1012);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                } else if ("from_contact_us".equals(fromWhere)) {
                    switch (selectState) {
                        case "cancel":
                            // Expired orders always go straight to a cancel request.
                            if (info.expired) {
                                OrderManager.getInstance().requestCancel(activity, info.orderId);
                                return true;
                            } else if (!info.itemBased) {
                                // Orders that are not item based get a shipping request, except
                                // when their status is auto_sending or printing, where cancel is
                                // requested.
                                if (info.status != OrderItem.OrderStatus.auto_sending && info.status != OrderItem.OrderStatus.printing) {
                                    OrderManager.getInstance().requestShipping(activity, info.orderId);
                                } else {
                                    OrderManager.getInstance().requestCancel(activity, info.orderId);
                                }
                                return true;
                            } else {
                                // Item-based orders branch on their status ordinal. 0 views the
                                // order, and 1 views it only if modifiable and otherwise requests
                                // cancel. 2 requests shipping, and any other ordinal contacts
                                // about the order.
                                switch (info.status.ordinal()) {
                                    case 0:
                                        OrderManager.getInstance().viewOrder(activity, info.orderId);
                                        break;
                                    case 1:
                                        if (info.modifiable) {
                                            OrderManager.getInstance().viewOrder(activity, info.orderId);
                                        } else {
                                            OrderManager.getInstance().requestCancel(activity, info.orderId);
                                        }
                                        break;
                                    case 2:
                                        OrderManager.getInstance().requestShipping(activity, info.orderId);
                                        break;
                                    default:
                                        OrderManager.getInstance().contactForOrder(activity, info.orderId, true);
                                }
                            }
                            break;
                        case "shippingaddress":
                            // Expired, address-locked or non-item-based orders all fall back to
                            // contacting about the order.
                            if (info.expired) {
                                OrderManager.getInstance().contactForOrder(activity, info.orderId, true);
                                return true;
                            } else if (!info.shippingEditable) {
                                OrderManager.getInstance().contactForOrder(activity, info.orderId, true);
                                return true;
                            } else if (!info.itemBased) {
                                OrderManager.getInstance().contactForOrder(activity, info.orderId, true);
                                return true;
                            }
                            // Only ordinal 0, or 1 when the order is modifiable, allows changing
                            // the address with the order key; every other case contacts about the
                            // order.
                            switch (info.status.ordinal()) {
                                case 0:
                                    OrderManager.getInstance().changeShippingAddress(activity, info.orderId, info.orderKey);
                                    break;
                                case 1:
                                    if (info.modifiable) {
                                        OrderManager.getInstance().changeShippingAddress(activity, info.orderId, info.orderKey);
                                    } else {
                                        OrderManager.getInstance().contactForOrder(activity, info.orderId, true);
                                    }
                                    break;
                                default:
                                    OrderManager.getInstance().contactForOrder(activity, info.orderId, true);
                            }
                            break;
                        case "reprint":
                            // Shipment matched to this attempt by product type, attempt id and
                            // ship key; its date text and reprint rules drive the dialogs below.
                            OrderItem.ShipmentInfo shipmentInfo = OrderItem.getShipforAttempt(attempt.productTypeId, attempt.attemptId, attempt.shipKey, info.shipments);
                            // Ordinals 0 and 1 show the printing dialog with the shipment date, 2
                            // evaluates a reprint, 3 contacts support, and any other ordinal does
                            // nothing.
                            switch (info.status.ordinal()) {
                                case 0:
                                case 1:
                                    OrderManager.getInstance().showMessage(activity,
                                            LocaleHelper.getString(R.string.DLG_TITLE_PRINTING),
                                            String.format(LocaleHelper.getString(R.string.DLG_MSG_PRINTING),
                                                    shipmentInfo.dateText));
                                    break;
                                case 2:
                                    if (shipmentInfo.reprintable) {
                                        // An expired order, or a remaining reprint count of zero
                                        // or less, goes to reprintOrder with false and skips item
                                        // selection.
                                        if (info.expired || AppInfo.getRemainReprintCount() <= 0) {
                                            OrderManager.getInstance().reprintOrder(activity, info.orderId, PTMyPurchasedOrdersFragment.this.subject, false);
                                            return true;
                                        }
                                        // check item ids
                                        if (info.itemIds != null && !info.itemIds.equals("[]")) {
                                            // With item ids present, a non-item-based order is
                                            // reprinted as a whole. An item-based order with one
                                            // item selects that item directly, and one with
                                            // several opens ItemPickerActivity. A null or "[]"
                                            // item id list goes to contacting support instead.
                                            if (!info.itemBased) {
                                                OrderManager.getInstance().reprintOrder(activity, info.orderId, PTMyPurchasedOrdersFragment.this.subject, false);
                                                return true;
                                            }
                                            if (info.items.size() == 1) {
                                                // A single item needs no picker: its id is passed as
                                                // the only selection.
                                                OrderManager.getInstance().pickItems(activity, info.orderId, info.orderKey, new String[]{info.items.get(0).itemId});
                                                return true;
                                            }
                                            // let the user choose the items to reprint
                                            Bundle bundle = new Bundle();
                                            // The picker receives the order's JSON so it can list
                                            // the items to choose from.
                                            bundle.putString("selected_order", info.orderJson);
                                            Intent intent = new Intent(activity, ItemPickerActivity.class);
                                            intent.addCategory("android.intent.category.DEFAULT");
                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                                        } else {
                                            OrderManager.getInstance().contactSupport(activity,
                                                    info.orderId, PTMyPurchasedOrdersFragment.this.subject);
                                        }
                                    } else {
                                        // Non-reprintable shipments branch on their lateness
                                        // ordinal. For 0 and 1 a dialog is shown whose
                                        // shipment-provided title and message replace the local
                                        // defaults when non-empty, and any other ordinal contacts
                                        // support.
                                        switch (shipmentInfo.delivery.lateness.ordinal()) {
                                            case 0:
                                                OrderManager.getInstance().showMessage(activity,
                                                        TextUtils.isEmpty(shipmentInfo.dialogTitle) ? LocaleHelper.getString(R.string.DLG_TITLE_REPRINT) : shipmentInfo.dialogTitle,
                                                        TextUtils.isEmpty(shipmentInfo.dialogMessage) ?
                                                                String.format(LocaleHelper.getString(R.string.DLG_MSG_REPRINT_NOT_LATE), shipmentInfo.dateText)
                                                                : shipmentInfo.dialogMessage);
                                                break;
                                            case 1:
                                                OrderManager.getInstance().showMessage(activity,
                                                        TextUtils.isEmpty(shipmentInfo.dialogTitle) ? LocaleHelper.getString(R.string.DLG_TITLE_REPRINT_2) : shipmentInfo.dialogTitle,
                                                        TextUtils.isEmpty(shipmentInfo.dialogMessage) ? LocaleHelper.getString(R.string.DLG_MSG_REPRINT_LATE) : shipmentInfo.dialogMessage);
                                                break;
                                            default:
                                                OrderManager.getInstance().contactSupport(activity,
                                                        info.orderId, PTMyPurchasedOrdersFragment.this.subject);
                                                break;
                                        }
                                    }
                                    break;
                                case 3:
                                    // Status ordinal 3 goes to support for any reprint request.
                                    OrderManager.getInstance().contactSupport(activity,
                                            info.orderId, PTMyPurchasedOrdersFragment.this.subject);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception in the branches above is printed and swallowed, and the click is
                // still reported as handled.
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Opens the detail screen for one attempt the same way a my-orders tap does, adding
     * openGalleryPreviewPO set to true. Nothing happens when attempt is null or the activity is
     * gone or finishing. The order becomes OrderManager's selected order only once those checks
     * pass, even when fromWhere names another flow and no screen opens.
     */
    public static void openOrderDetail(PTMyPurchasedOrdersFragment fragment, final OrderItem info, final OrderItem.OrderAttempt attempt) {
        if (attempt == null) return;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        OrderManager.getInstance().selectedOrder = info;
        if (fragment.fromWhere == null || "from_my_orders".equals(fragment.fromWhere)) {
            Intent intent = new Intent(fragment.getActivity(), MyOrderDetailActivity.class);
            Bundle b = new Bundle();
            // Same negated id rule as onChildClick; both places must stay in step for the detail
            // screen to read the id the same way.
            if ((attempt.productTypeId == 5 || attempt.productTypeId == 41 || attempt.productTypeId == 35) && attempt.packType == 2) {
                b.putInt("selected_product_type_id", -1 * attempt.packType * attempt.productTypeId); // passing negative value
            } else {
                b.putInt("selected_product_type_id", attempt.productTypeId);
            }


            b.putInt("selected_attempt", attempt.attemptId);
            b.putString("selected_item_id", attempt.itemId);
            b.putString("selected_order", info.orderJson);

            b.putBoolean("openGalleryPreviewPO", true);
            intent.putExtras(b);
            intent.addCategory("android.intent.category.DEFAULT");
            fragment.getActivity().startActivityForResult(intent, 1012);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
    }


    /**
     * In contact-us mode, keeps only orders that have at least one shipment and suit selectState,
     * rewriting fragment.orders in place; an unrecognised state empties the list. Then every group
     * is redrawn and expanded, and order 0 is shown in the sticky header.
     */
    public static void filterOrders(PTMyPurchasedOrdersFragment fragment) {
        ArrayList<OrderItem> ordersTemp = new ArrayList<>();
        if ("from_contact_us".equals(fragment.fromWhere)) {
            switch (fragment.selectState) {
                case "cancel":
                    for (OrderItem order : fragment.orders) {
                        if (order.shipments.size() <= 0) continue;
                        // OrderManager decides cancellability; the two nulls are passed as its
                        // extra arguments.
                        if (OrderManager.getInstance().canCancel(order, null, null)) {
                            ordersTemp.add(order);
                        }
                    }
                    break;
                case "shippingaddress":
                    for (OrderItem order : fragment.orders) {
                        if (order.shipments.size() <= 0) continue;
                        // An address can change only while the status is auto_sending or printing
                        // and the order marks its address as editable.
                        boolean canChangeShippingAddress = (order.status == OrderItem.OrderStatus.auto_sending
                                || order.status == OrderItem.OrderStatus.printing) && order.addressEditable;
                        if (canChangeShippingAddress) {
                            ordersTemp.add(order);
                        }
                    }
                    break;
                case "reprint":
                    for (OrderItem order : fragment.orders) {
                        if (order.shipments.size() <= 0) continue;
                        if (OrderManager.getInstance().canReprint(order)) {
                            ordersTemp.add(order);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Clear and refill rather than reassign, because the adapter holds this same list.
            fragment.orders.clear();
            fragment.orders.addAll(ordersTemp);
        }
        // The adapter's overridden notifyDataSetChanged also expands every group after the
        // refresh.
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.setListsData(fragment.adapter);
        fragment.updateHeader(0);
    }


    /**
     * dismiss loading dialog
     */
    public final void dismissLoading() {
        // Nothing is done once the fragment has no live activity.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            // The empty view is revealed only here, once loading ends: it is visible when no
            // orders remain and hidden otherwise. If no dialog existed, the empty view is left as
            // it was.
            if (listView != null && listView.getEmptyView() != null) {
                listView.getEmptyView().setVisibility(orders.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Writes the formatted id and the date of the order at position into the sticky header views;
     * position must be a valid index into orders.
     */
    public final void updateHeader(int position) {
        OrderItem order = orders.get(position);
        if (order == null) {
            return;
        }
        if (!orderIdText.getText().equals(order.orderId)
                || !orderDateText.getText().equals(order.orderDate)) {
            orderIdText.setText(String.format(LocaleHelper.getString(R.string.strOrderSummaryFmt), order.orderId));
            orderDateText.setText(order.orderDate);
        }
    }

    /**
     * Requests orders for the stored email after lastOrderId, with lateness labels, and merges the
     * response on success. Both callbacks first dismiss the loading dialog.
     */
    public final void fetchOrders(final String lastOrderId){
        // The labels sent with the request. "Dormant" is added only when the flow is not
        // contact-us and the state is not reprint. For example, my-orders with no state sends four
        // labels, while contact-us with reprint or cancel sends three.
        final ArrayList<String> bindArgs = new ArrayList<>();
        bindArgs.add("Not Late");
        bindArgs.add("Late");
        bindArgs.add("Very Late");
        if (!"from_contact_us".equals(fromWhere)
                && !"reprint".equals(selectState)) {
            bindArgs.add("Dormant");
        }
        OrderApi.getsInstance().fetchOrders(AppInfo.getEmail(), lastOrderId, bindArgs, new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    dismissLoading();
                    if(PTMyPurchasedOrdersFragment.this.orders == null) {
                        PTMyPurchasedOrdersFragment.this.orders = new ArrayList<>();
                    }
                    ordersJson  = response.optJSONArray("orders");
                    if (ordersJson != null) {
                        for (int i = 0; i < ordersJson.length(); i++) {
                            // Each JSON entry becomes an OrderItem and is appended only if no
                            // listed order has the same id ignoring case, so a repeated response
                            // adds nothing.
                            OrderItem orderItem = (OrderItem) OrderItem.convertObject((JSONObject) ordersJson.get(i), "order");
                            response.optLong("ts");
                            boolean hasAdd = false;
                            for (final OrderItem itemDetail : orders) {
                                if (itemDetail.orderId.compareToIgnoreCase(orderItem.orderId) == 0) {
                                    hasAdd = true;
                                    break;
                                }
                            }
                            if (!hasAdd) {
                                orders.add(orderItem);
                            }
                            // The field is still empty only while the first response is handled,
                            // so a requested order is opened only from that response.
                            if(TextUtils.isEmpty(PTMyPurchasedOrdersFragment.this.lastOrderId)){
                                /// find the requested order
                                if(orderItem.orderId != null && orderItem.orderId.equals(orderId)){
                                    OrderItem.OrderAttempt attempt = null;
                                    for (OrderItem.OrderAttempt orderAttempt : orderItem.attempts){
                                        // Chooses the attempt whose product type equals the parsed
                                        // requested id, or else the first attempt. An order with
                                        // no attempts passes null, and openOrderDetail then does
                                        // nothing.
                                        if(orderAttempt.productTypeId == StringUtils.stringToInt(productTypeId)){
                                            attempt = orderAttempt;
                                            break;
                                        }
                                    }
                                    if(attempt == null && orderItem.attempts != null && orderItem.attempts.size() > 0){
                                        /// fall back to the first attempt of the order
                                        attempt = orderItem.attempts.get(0);
                                    }
                                    openOrderDetail(PTMyPurchasedOrdersFragment.this,
                                            orderItem, attempt);
                                }
                            }
                        }
                    }
                    // Stores the last listed order's id; onCreateView passes this field to
                    // fetchOrders, and it also ends first-response handling above.
                    if((orders.size() - 1) >= 0) {
                        PTMyPurchasedOrdersFragment.this.lastOrderId = orders.get(orders.size() - 1).orderId;
                    }
                    // optInt gives 0 when totalLeft is missing, so the footer is also removed when
                    // the response omits it.
                    int totalLeft = response.optInt("totalLeft");
                    if(totalLeft <= 0 && footerView != null){
                        listView.removeFooterView(footerView);
                    }
                    // Filtering runs over the whole merged list, not only the new entries.
                    filterOrders(PTMyPurchasedOrdersFragment.this);
                } catch (Exception e) {
                    // Parse or view errors are only printed; the list keeps whatever was merged
                    // before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // On failure, the response's message is shown as a toast. The application instance
                // is used as context when the fragment has no activity.
                dismissLoading();
                Context activity = getActivity();
                Toast.makeText(activity == null ? PurpleRainApp.getLastInstance() : activity,
                        response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Two-level adapter over the list passed to its constructor, which is the fragment's own
     * orders list. Groups are orders and children are their attempts.
     */
    public static final class OrdersAdapter extends BaseExpandableListAdapter {

        public Context context;
        public ArrayList<OrderItem> orders;
        public ExpandableListView listView;
        public int coverSize;

        public OrdersAdapter(Context context, ArrayList orders, StickyListViewHeader listView, int coverSize) {
            this.context = context;
            this.orders = orders;
            this.listView = listView;
            this.coverSize = coverSize;
        }

        @Override
        public final Object getChild(int groupPosition, int childPosition) {
            return this.orders.get(groupPosition).attempts.get(childPosition);
        }

        @Override
        public final long getChildId(int groupPosition, int childPosition) {
            // Ids are positions: child ids are the child position and group ids the group
            // position.
            return childPosition;
        }

        @Override
        public final View getChildView(final int groupPosition, final int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row gets its own ChildHolder and its
            // own load listener.
            View itemView = LayoutInflater.from(this.context).inflate(
                    R.layout.layout_my_purchased_orders_list_item, parent, false);
            final ChildHolder childHolder = new ChildHolder();
            childHolder.progressBar = itemView.findViewById(R.id.loading);
            childHolder.productNameText = itemView.findViewById(R.id.purchased_info_product_name);
            childHolder.shippingDateText = itemView.findViewById(R.id.purchased_info_shipping_date);
            childHolder.arriveDateText = itemView.findViewById(R.id.purchased_info_arrive_date);
            childHolder.coverImage = itemView.findViewById(R.id.purchased_cover);
            // The cover is forced into a coverSize square when it carries RelativeLayout
            // parameters.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childHolder.coverImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = coverSize;
                layoutParams.width = coverSize;
                childHolder.coverImage.setLayoutParams(layoutParams);
            }
            itemView.setTag(childHolder);
            // Both lookups assume groupPosition and childPosition index existing entries.
            final OrderItem.OrderAttempt attempt = this.orders.get(groupPosition).attempts.get(childPosition);
            final OrderItem order = this.orders.get(groupPosition);

            if(attempt != null && !TextUtils.isEmpty(attempt.productName)){
                childHolder.productNameText.setText(attempt.productName);
            }

            // Product type 36 always shows a bundled default cover and never loads an image.
            if (attempt.productTypeId == 36) {
                childHolder.coverImage.setImageResource(R.drawable.magic_cover_default_thumbnail);
                childHolder.productNameText.setVisibility(View.VISIBLE);
            } else {
                childHolder.productNameText.setVisibility(View.VISIBLE);
                // Loads an image when the attempt has a thumbnail URL or the cache holds a
                // non-empty entry for the order. This relies on onCreate having set the cache map.
                // A cached URL takes priority; with no entry, the attempt URL is used and the
                // spinner is hidden until the listener reports a start. An empty entry keeps the
                // spinner showing.
                if (!TextUtils.isEmpty(attempt.thumbnailUrl) || !TextUtils.isEmpty(thumbnailCache.getValue().get(order.orderId))) {
                    String image = thumbnailCache.getValue().get(order.orderId);
                    if(image == null){
                        image = attempt.thumbnailUrl;
                        childHolder.progressBar.setVisibility(View.GONE);
                    } else if(image.isEmpty()){
                        childHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    ImageLoader.getInstance().displayImage(image, childHolder.coverImage, PurpleRainApp.getThumbnailDisplayOptions()
                            , new PTMyPurchasedOrdersFragment$OrdersAdapter$ThumbnailLoadListener(childHolder));
                } else {
                    // With no URL at all, a missing cache entry shows the default cover without a
                    // spinner. An empty entry means a load is pending, so the spinner shows.
                    String value = thumbnailCache.getValue().get(order.orderId);
                    if (value == null) {
                        childHolder.coverImage.setImageResource(R.drawable.cover_default_thumbnail);
                        childHolder.progressBar.setVisibility(View.GONE);
                    } else if(value.isEmpty()){
                        childHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Date lines come from the attempt's shipment, and only when the order has shipments.
            // The pad texts are used when DeviceUtils reports PAD_3x4. The arrive line is shown
            // when either arrive text is non-null.
            if(this.orders.get(groupPosition).shipments.size() > 0){
                OrderItem.ShipmentInfo shipmentInfo = OrderItem.getShipforAttempt(attempt.productTypeId, attempt.attemptId, attempt.shipKey, this.orders.get(groupPosition).shipments);
                childHolder.shippingDateText.setText(DeviceUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == DeviceUtils.DeviceType.PAD_3x4 ?
                        shipmentInfo.delivery.padShipText : shipmentInfo.delivery.shipText);
                if(shipmentInfo.delivery.padArriveText != null || shipmentInfo.delivery.arriveText != null) {
                    childHolder.arriveDateText.setVisibility(View.VISIBLE);
                    childHolder.arriveDateText.setText(DeviceUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == DeviceUtils.DeviceType.PAD_3x4 ?
                            shipmentInfo.delivery.padArriveText : shipmentInfo.delivery.arriveText);
                } else {
                    childHolder.arriveDateText.setVisibility(View.GONE);
                }
            }
            return itemView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return this.orders.get(groupPosition).attempts.size();
        }

        @Override
        public final Object getGroup(int groupPosition) {
            return this.orders.get(groupPosition);
        }


        @Override
        public final int getGroupCount() {
            return this.orders.size();
        }

        @Override
        public final long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // Group rows are reused through GroupHolder, so the locale sizing below runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.fragment_myorders_list_item_header, parent, false);
                holder = new GroupHolder();
                holder.orderIdText = convertView.findViewById(R.id.order_id);
                holder.orderDateText = convertView.findViewById(R.id.order_date);
                // When LocaleHelper.isDE() or isAT() is true, both texts drop to size 12 and get
                // side margins of DeviceUtils.dp2px(8).
                if (LocaleHelper.isDE() || LocaleHelper.isAT()) {
                    holder.orderIdText.setTextSize(12);
                    holder.orderDateText.setTextSize(12);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.orderIdText.getLayoutParams();
                    layoutParams.leftMargin = DeviceUtils.dp2px(8);
                    holder.orderIdText.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParamsDate = (RelativeLayout.LayoutParams) holder.orderDateText.getLayoutParams();
                    layoutParamsDate.rightMargin = DeviceUtils.dp2px(8);
                    holder.orderDateText.setLayoutParams(layoutParamsDate);
                }
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            OrderItem orderInfo = this.orders.get(groupPosition);
            holder.orderIdText.setText(String.format(LocaleHelper.getString(R.string.strOrderSummaryFmt), orderInfo.orderId));
            holder.orderDateText.setText(orderInfo.orderDate);
            // The no-op listener makes the header row take the tap itself, so clicks do not reach
            // the list's group-click handling.
            convertView.setOnClickListener(new PTMyPurchasedOrdersFragment$OrdersAdapter$NoOpClickListener());
            return convertView;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * After the base refresh, every group is expanded through the list view given at
         * construction, so all attempts stay visible.
         */
        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(orders.size() <= 0){
                return;
            }
            for (int i = 0; i < orders.size(); i++) {
                listView.expandGroup(i);
            }
        }

        public static final class GroupHolder {
            public TextView orderIdText, orderDateText;
        }

        public static final class ChildHolder {
            public ProgressBar progressBar;
            public TextView productNameText, shippingDateText, arriveDateText;
            public ImageView coverImage;
        }
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A null bundle or a missing key leaves the field null; for fromWhere that selects the
        // my-orders path.
        fromWhere = bundle != null && bundle.containsKey("from_where") ? bundle.getString("from_where") : null;
        selectState = bundle != null && bundle.containsKey("select_order_state") ? bundle.getString("select_order_state") : null;
        subject = bundle != null && bundle.containsKey("subject") ? bundle.getString("subject") : null;
        // These two are read even without their keys, so either may be null.
        productTypeId = bundle != null ? bundle.getString("extra_key_product_type_id") : null;
        orderId = bundle != null ? bundle.getString("extra_key_order_id") : null;
        // The shared static cache gets a new empty map for each fragment instance. The observer is
        // tied to this fragment's lifecycle, so it refreshes rows only while the fragment is
        // started, by which point onCreateView has built the adapter.
        thumbnailCache.setValue(new HashMap<String, String>());
        thumbnailCache.observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                refreshAdapter();
            }
        });
        DisplayMetrics displayMetrics = PurpleRainApp.getLastInstance().getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // One third of the shorter screen side, minus DeviceUtils.dipToPixels of 20. For example,
        // a 1080 by 1920 screen gives 360 minus that value.
        coverSize = (Math.min(widthPixels, heightPixels) / 3) - DeviceUtils.dipToPixels(PurpleRainApp.getLastInstance(), 20);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myorders_list, container, false/*attachToRoot*/);
        // The sticky header has its own order id and date views, which updateHeader fills.
        View headerView = rootView.findViewById(R.id.stickyHeaderView);
        orderIdText = headerView.findViewById(R.id.order_id);
        orderDateText = headerView.findViewById(R.id.order_date);
        // Same locale sizing as getGroupView, so the sticky header matches the group rows.
        if(LocaleHelper.isDE() || LocaleHelper.isAT()){
            orderIdText.setTextSize(12);
            orderDateText.setTextSize(12);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) orderIdText.getLayoutParams();
            layoutParams.leftMargin = DeviceUtils.dp2px(8);
            orderIdText.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParamsDate = (RelativeLayout.LayoutParams) orderDateText.getLayoutParams();
            layoutParamsDate.rightMargin = DeviceUtils.dp2px(8);
            orderDateText.setLayoutParams(layoutParamsDate);
        }

        listView = rootView.findViewById(R.id.purchased_list);
        listView.fragment = this;
        listView.setStickyHeaderView(headerView);
        // The footer stays until a response reports totalLeft of 0 or less.
        footerView = inflater.inflate(R.layout.fragment_myorders_list_foot_view, listView, false);
        listView.addFooterView(footerView);
        Button btnLearnMore = rootView.findViewById(R.id.btn_learn_more_orders);
        btnLearnMore.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.orders_help_url)))));

        // The adapter stores this same orders list, so changes made in fetchOrders and
        // filterOrders show up without rebinding.
        adapter = new OrdersAdapter(getContext(), orders, listView, coverSize);

        listView.setAdapter(adapter);
        // Built after onCreate, so it captures the fromWhere and selectState read from the
        // arguments.
        this.clickListener = new OrderChildClickListener(getActivity(), fromWhere, selectState);
        Button buttonCreateBook = rootView.findViewById(R.id.button_create_book);
        bannerText = rootView.findViewById(R.id.myOrderTitleBanner);
        // Sets the is_continue flag, creates a cart if there is no current one, then opens photo
        // selection.
        buttonCreateBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.instance().setFlag("is_continue");
                if (CartManager.getInstance().getCurrentCart() == null) {
                    CartManager.getInstance().createCart();
                }
                HomeBaseFragment.startSelectPhotoLayout(getActivity());
            }
        });
        // The empty view starts under the list's control; showLoading hides it and dismissLoading
        // decides its visibility.
        PTMyPurchasedOrdersFragment.this.listView.setEmptyView(rootView.findViewById(R.id.layout_empty));
        listView.setOnChildClickListener(clickListener);
        Bundle bundle = getArguments();
        // A notification message in the arguments is shown in a dialog, and the
        // hasShownNotificationDialog preference is set to true.
        if (bundle != null && bundle.containsKey("notification_info")) {
            String str = bundle.getString("notification_info");
            Logger.i("GCMIntentService", "processNotification: " + str);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.DLG_TITLE_REMOTE_NOTIFICATION)
                    .setMessage(str)
                    .setPositiveButton(R.string.TXT_OK, null);
            builder.show();
            AppPreferences.instance().putBoolean("hasShownNotificationDialog", true);
        }

        // Orders are fetched only when the subjump argument equals "purchased" ignoring case. The
        // first call passes the still-unset lastOrderId.
        if(getArguments() != null && getArguments().getString("subjump").compareToIgnoreCase("purchased") == 0) {
            showLoading(R.string.TXT_GETTING_HISTORY);
            fetchOrders(lastOrderId);
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The banner comes from the banners_on_order_page preference. A missing value or malformed
        // JSON hides it; otherwise bindBanner fills it from the emergency_banner entry and it is
        // shown.
        if (bannerText != null) {

            String bannerJson = AppPreferences.instance().getString("banners_on_order_page", null);
            if (bannerJson == null) {
                bannerText.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject bannersObj = new JSONObject(bannerJson);
                    bannerText.bindBanner(bannersObj, "emergency_banner", false);
                    bannerText.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    bannerText.setVisibility(View.GONE);
                }
            }
        }
        // Rows are redrawn on every resume whenever the thumbnail cache holds entries.
        refreshAdapter();
    }

    @Override
    public final void release() {
        dismissLoading();
        this.adapter = null;
        this.clickListener = null;
        this.orders.clear();
    }

    /**
     * Notifies the adapter, which also expands every group, only when the cache map exists and
     * holds at least one key; an empty cache skips the redraw.
     */
    public final void refreshAdapter() {
        if(thumbnailCache.getValue() != null) {
            ArrayList<String> keys = new ArrayList<>(thumbnailCache.getValue().keySet());
            if (keys.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns at once without a context. Otherwise it shows the history loading dialog unless one
     * is already showing, and hides the empty view while loading.
     */
    public final void showLoading(int resId) {
        if (this.getContext() == null) return;
        String title =  LocaleHelper.getString(R.string.TXT_GETTING_HISTORY);
        String msg = LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG);
        // A dialog is created when none exists or the current one is no longer showing; the
        // instance returned by ProgressDialog.show is the one kept for dismissLoading.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this.getContext());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog = ProgressDialog.show(getContext(), title, msg);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(getContext(), title, msg);
        }
        if (listView != null && listView.getEmptyView() != null) {
            listView.getEmptyView().setVisibility(View.GONE);
        }
    }
}
