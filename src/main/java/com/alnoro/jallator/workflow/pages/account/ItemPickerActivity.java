/*
 * Shows the order's item ids as a multiple-choice list. When Done is tapped with at least one row
 * checked, it hands the picked ids, with the order's id and key, to OrderManager.pickItems and
 * closes. An order that can't be read closes the screen at once.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import managers.OrderManager;

/** Picks the items of an order (extra "selected_order", its JSON) to reprint. */
public class ItemPickerActivity extends FBYActivity {
    public OrderItem order;
    public ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_picker);
        setTitle(R.string.TXT_PICK_ITEMS);
        try {
            order = new OrderItem(new JSONObject(getIntent().getStringExtra("selected_order")));
        } catch (JSONException | NullPointerException e) {
            finish();
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (OrderItem.Item item : order.items) names.add(item.itemId);
        list = findViewById(R.id.item_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.btn_pick_done).setOnClickListener(v -> {
            ArrayList<String> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            // Rows were added in the order of order.items, so list position i is item i. Positions
            // that were never checked read false.
            for (int i = 0; i < order.items.size(); i++) {
                if (checked.get(i)) picked.add(order.items.get(i).itemId);
            }
            // With nothing checked the tap is ignored and the screen stays open.
            if (picked.isEmpty()) return;
            OrderManager.getInstance().pickItems(this, order.orderId, order.orderKey, picked.toArray(new String[0]));
            finish();
        });
    }
}
