/*
 * Parses the designer data's pre-written messages into category objects kept in one shared list.
 * load empties the list and then rebuilds it from the JSON array, so each call replaces what an
 * earlier call loaded.
 */
package catalog;

import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenCategory;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenTextOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The pre-written messages of the product's designer data ("pre_written"), by category. */
public final class PreWrittenCatalog {
    private static final PreWrittenCatalog INSTANCE = new PreWrittenCatalog();

    public final ArrayList<PreWrittenCategory> categories = new ArrayList<>();

    public static PreWrittenCatalog getInstance() {
        return INSTANCE;
    }

    public void load(JSONArray json) {
        categories.clear();
        // A null array leaves the list empty.
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject c = json.optJSONObject(i);
            ArrayList<PreWrittenTextOption> messages = new ArrayList<>();
            JSONArray m = c.optJSONArray("messages");
            for (int j = 0; m != null && j < m.length(); j++) {
                JSONObject o = m.optJSONObject(j);
                // Each message carries its category's id and sentiment name as well as its own id
                // and text.
                messages.add(new PreWrittenTextOption(o.optInt("id"), c.optInt("id"), o.optString("message_text"),
                        c.optString("sentiment_category")));
            }
            categories.add(new PreWrittenCategory(c.optString("sentiment_category"), c.optInt("id"), messages));
        }
    }
}
