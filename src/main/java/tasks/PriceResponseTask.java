/*
 * Turns a price table reply into the in-memory price maps, the sku size config and, when asked, a
 * cache file, as a Runnable the caller schedules. run parses both tables before it locks price,
 * and then replaces each map's contents inside that one lock. Sku sizes replace SkuManager's
 * config only when the reply carries them. The listener is posted to the main thread last, after
 * any cache write.
 */
package tasks;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.info.PriceReadyListener;
import com.alnoro.wrenda.commonlibrary.tools.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import sku.SkuManager;

/**
 * Keeps a price table reply: fills Price's maps (style code, then material name) from
 * "price_table" and "full_price_table", the sku sizes from "sku_sizes", writes the reply to the
 * price cache file when asked, then tells the listener on the main thread.
 */
public final class PriceResponseTask implements Runnable {

    private final Price price;
    private final JSONObject response;
    private final PriceReadyListener listener;
    private final boolean saveCache;
    /**
     * This is the third value formatted into Price.cacheFilePath, after the lower-cased server
     * kind and the device country.
     */
    private final int cacheVersion;

    public PriceResponseTask(Price price, JSONObject response, PriceReadyListener listener, boolean saveCache, int cacheVersion) {
        this.price = price;
        this.response = response;
        this.listener = listener;
        this.saveCache = saveCache;
        this.cacheVersion = cacheVersion;
    }

    @Override
    public void run() {
        // Parsing happens before the lock, so price is held only while the maps are swapped.
        HashMap<String, LinkedHashMap<String, Price.MaterialPriceEntity>> prices = read(response.optJSONObject("price_table"));
        HashMap<String, LinkedHashMap<String, Price.MaterialPriceEntity>> fullPrices = read(response.optJSONObject("full_price_table"));
        JSONObject sizes = response.optJSONObject("sku_sizes");
        synchronized (price) {
            // A missing table yields an empty map, which empties the matching price map rather
            // than keeping the old prices.
            price.priceMap.clear();
            price.priceMap.putAll(prices);
            price.fullPriceMap.clear();
            price.fullPriceMap.putAll(fullPrices);
        }
        // Without "sku_sizes" the earlier SkuManager config stays. With it, the new config holds
        // only the skus listed, each value converted to text by optString.
        if (sizes != null) {
            SkuManager.Config config = new SkuManager.Config();
            for (Iterator<String> keys = sizes.keys(); keys.hasNext(); ) {
                String sku = keys.next();
                config.sizesBySku.put(sku, sizes.optString(sku));
            }
            SkuManager.getInstance().setConfig(config);
        }
        if (saveCache) {
            // Locale.US keeps the lower-casing and number formatting independent of the device
            // language, while the country comes from the default locale.
            File file = new File(String.format(Locale.US, Price.cacheFilePath,
                    AppContext.getServerKind().name().toLowerCase(Locale.US), Locale.getDefault().getCountry(), cacheVersion));
            try {
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // A failed write is only logged. The maps are already updated, and the listener is
                // still told.
                Logger.e("PriceResponseTask", "price cache not written: " + e);
            }
        }
        if (listener != null) {
            AppContext.getApplication().postOnMainThread(listener::priceReadyNow);
        }
    }

    private static HashMap<String, LinkedHashMap<String, Price.MaterialPriceEntity>> read(JSONObject table) {
        HashMap<String, LinkedHashMap<String, Price.MaterialPriceEntity>> map = new HashMap<>();
        // A null table reads as an empty map, not an error.
        if (table == null) return map;
        for (Iterator<String> styles = table.keys(); styles.hasNext(); ) {
            String styleCode = styles.next();
            JSONObject materials = table.optJSONObject(styleCode);
            // A style whose value is not a JSON object is skipped.
            if (materials == null) continue;
            LinkedHashMap<String, Price.MaterialPriceEntity> entities = new LinkedHashMap<>();
            for (Iterator<String> names = materials.keys(); names.hasNext(); ) {
                String name = names.next();
                // The map first follows the reply's key order, and Price.sortMaterialPriceEntity
                // is applied to the filled map before it is stored under its style code.
                entities.put(name, Price.MaterialPriceEntity.convertResponseToOrderInfo(materials.optJSONObject(name)));
            }
            Price.sortMaterialPriceEntity(entities);
            map.put(styleCode, entities);
        }
        return map;
    }
}
