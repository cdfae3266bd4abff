/*
 * Parses one order from the order-history JSON into public fields and lists of attempts, shipments
 * and reprintable items, keeping the raw JSON in orderJson. getShipforAttempt then finds the
 * shipment belonging to an attempt, as the order detail screen does for the attempt it shows.
 */
package com.alnoro.jallator.workflow.pages.account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchased order as the order history sends it: its attempts (one a product sent to print),
 * their shipments and the items that may be reprinted. orderJson keeps the order as sent.
 */
public class OrderItem {

    /** Where the order is; the account pages branch on the order of these. */
    public enum OrderStatus { auto_sending, printing, shipped, cancelled }

    /** How late a shipment is ("Not Late", "Late", "Very Late", "Dormant"). */
    public enum Lateness { not_late, late, very_late, dormant }

    public static class OrderAttempt {
        /**
         * Ids missing from an attempt's JSON read as 0, and missing strings read as empty.
         */
        public int attemptId, productTypeId, packType;
        public String itemId, shipKey, productName, thumbnailUrl;
    }

    public static class Delivery {
        public Lateness lateness = Lateness.not_late;
        public String shipText, padShipText, arriveText, padArriveText;
    }

    public static class ShipmentInfo {
        public int productTypeId, attemptId;
        public String shipKey, dateText, dialogTitle, dialogMessage;
        public boolean reprintable;
        public Delivery delivery = new Delivery();
    }

    public static class Item {
        public String itemId;
    }

    /**
     * Missing string keys read as empty strings through optString, except itemIds, which stays
     * null when absent.
     */
    public String orderId, orderDate, orderKey, orderJson, albumId, linkUrl, itemIds;
    public int linkType;
    public boolean expired, itemBased, modifiable, shippingEditable, addressEditable;
    public OrderStatus status = OrderStatus.auto_sending;
    public List<OrderAttempt> attempts = new ArrayList<>();
    public List<ShipmentInfo> shipments = new ArrayList<>();
    public List<Item> items = new ArrayList<>();

    /** The object a reply's JSON of that type stands for: "order" gives an OrderItem, others null. */
    public static Object convertObject(JSONObject json, String type) {
        // Any other type, null included, gives null.
        return "order".equals(type) ? new OrderItem(json) : null;
    }

    public OrderItem(JSONObject json) {
        // The raw text is kept before any field is read, so it holds the order as received.
        orderJson = json.toString();
        orderId = json.optString("order_id");
        orderDate = json.optString("order_date");
        orderKey = json.optString("order_key");
        albumId = json.optString("album_id");
        // Missing numbers read as 0 and missing flags as false.
        linkType = json.optInt("link_type");
        linkUrl = json.optString("link_url");
        itemIds = json.optString("item_ids", null);
        expired = json.optBoolean("expired");
        itemBased = json.optBoolean("item_based");
        modifiable = json.optBoolean("modifiable");
        shippingEditable = json.optBoolean("shipping_editable");
        addressEditable = json.optBoolean("address_editable");
        // The status text must exactly match one of the enum's lower-case names. An absent status
        // means auto_sending, and any other text makes valueOf throw IllegalArgumentException, so
        // the constructor fails.
        status = OrderStatus.valueOf(json.optString("status", "auto_sending"));
        JSONArray array = json.optJSONArray("attempts");
        // The null check in the loop condition lets an order without an attempts array parse with
        // an empty list. The same holds for shipments and items below.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            OrderAttempt attempt = new OrderAttempt();
            attempt.attemptId = a.optInt("attempt_id");
            attempt.productTypeId = a.optInt("product_type_id");
            attempt.packType = a.optInt("pack_type");
            attempt.itemId = a.optString("item_id");
            attempt.shipKey = a.optString("ship_key");
            attempt.productName = a.optString("product_name");
            attempt.thumbnailUrl = a.optString("thumbnail_url");
            attempts.add(attempt);
        }
        array = json.optJSONArray("shipments");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            ShipmentInfo shipment = new ShipmentInfo();
            shipment.productTypeId = s.optInt("product_type_id");
            shipment.attemptId = s.optInt("attempt_id");
            shipment.shipKey = s.optString("ship_key");
            shipment.dateText = s.optString("date_text");
            shipment.dialogTitle = s.optString("dialog_title");
            shipment.dialogMessage = s.optString("dialog_message");
            shipment.reprintable = s.optBoolean("reprintable");
            JSONObject d = s.optJSONObject("delivery");
            // A shipment without a delivery object keeps the default Delivery: not late, with null
            // texts.
            if (d != null) {
                // Server text such as "Very Late" becomes very_late by lower-casing and turning
                // spaces into underscores. When absent, it is "Not Late", which becomes not_late.
                shipment.delivery.lateness = Lateness.valueOf(d.optString("lateness", "Not Late").toLowerCase().replace(' ', '_'));
                shipment.delivery.shipText = d.optString("ship_text", null);
                shipment.delivery.padShipText = d.optString("pad_ship_text", null);
                shipment.delivery.arriveText = d.optString("arrive_text", null);
                shipment.delivery.padArriveText = d.optString("pad_arrive_text", null);
            }
            shipments.add(shipment);
        }
        array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            Item item = new Item();
            item.itemId = array.optJSONObject(i).optString("item_id");
            items.add(item);
        }
    }

    /** The shipment of that attempt: same product type, attempt and ship key; null when there is none. */
    public static ShipmentInfo getShipforAttempt(int productTypeId, int attemptId, String shipKey, List<ShipmentInfo> shipments) {
        for (ShipmentInfo shipment : shipments) {
            // String.valueOf turns a null shipKey into the text "null", so a null key matches only
            // a shipment whose key reads "null". The first match is returned.
            if (shipment.productTypeId == productTypeId && shipment.attemptId == attemptId && String.valueOf(shipKey).equals(shipment.shipKey)) {
                return shipment;
            }
        }
        return null;
    }
}
