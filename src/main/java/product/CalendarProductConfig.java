/*
 * Reads the calendar product's settings from the calendar/product.json asset, which is parsed once
 * and cached, and reads feature switches from RemoteConfig. Getters pull SKUs, product texts, the
 * mailer overlay, the page minimum, print PPI values and page overlays from that JSON, each with a
 * fallback when its key is absent. The lookups of an overlay by name all search the full list,
 * premium entries included.
 */
package product;

import com.alnoro.jallator.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import config.RemoteConfig;
import helpers.MailerItemOverlayInfo;
import overlay.PageOverlay;

/**
 * The calendar product as configured: its sizes, texts and photo rules come from the app's
 * calendar/product.json; the switches (hide the product page, MC workflow, show prices) are remote
 * settings.
 */
public final class CalendarProductConfig {
    private static JSONObject config;

    private CalendarProductConfig() {
    }

    /**
     * The method is synchronized so concurrent first calls parse the asset once. A parse failure
     * throws and leaves the cache null, so the next call tries again.
     */
    public static synchronized JSONObject getConfig() {
        if (config == null) {
            config = readAsset("calendar/product.json");
        }
        return config;
    }

    public static JSONObject readAsset(String name) {
        // Any failure to open or parse the asset becomes an IllegalStateException naming the
        // asset, so callers never get a partial config.
        try (InputStream in = AppContext.getApplication().getAssets().open(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("calendar asset " + name, e);
        }
    }

    /**
     * A fresh list is built on each call, and a missing "skus" array gives an empty list.
     */
    public static List<ProductSku> getSkus() {
        List<ProductSku> skus = new ArrayList<>();
        JSONArray array = getConfig().optJSONArray("skus");
        for (int i = 0; array != null && i < array.length(); i++) {
            skus.add(ProductSku.fromJson(array.optJSONObject(i)));
        }
        return skus;
    }

    public static ProductSku getDefaultSkus() {
        List<ProductSku> skus = getSkus();
        // The first SKU in the file is the default; the result is null when there are none.
        return skus.isEmpty() ? null : skus.get(0);
    }

    public static boolean isHidePDP() {
        return RemoteConfig.instance().getBoolean("calendar_hide_pdp", false);
    }

    public static boolean isMcWorkFlow() {
        return RemoteConfig.instance().getBoolean("calendar_mc_workflow", false);
    }

    public static boolean calendarShowPrice() {
        return RemoteConfig.instance().getBoolean("calendar_show_price", true);
    }

    public static String getCalendarProductInfo() {
        return getConfig().optString("product_info", null);
    }

    public static MailerItemOverlayInfo getMailerItemOverlayInfo() {
        JSONObject json = getConfig().optJSONObject("mailer_overlay");
        if (json == null) return null;
        MailerItemOverlayInfo info = new MailerItemOverlayInfo();
        info.imageUrl = json.optString("image_url", null);
        return info;
    }

    /** The fewest pages a calendar keeps (its covers and twelve months). */
    public static int pageMinNum() {
        // 16 is used when the file has no "page_min".
        return getConfig().optInt("page_min", 16);
    }

    /** What the rear cover shows: "logo" or nothing. */
    public static String getBackCoverPreference() {
        return RemoteConfig.instance().getString("calendar_back_cover", "logo");
    }

    /** The page themes, patterns and colours a page can take (the product's "overlays"); premium ones only for a premium calendar. */
    public static List<PageOverlay> getMenuList(boolean isPremium) {
        List<PageOverlay> overlays = new ArrayList<>();
        JSONArray array = getConfig().optJSONArray("overlays");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // An entry without "premium" counts as not premium. Each overlay is built from its
            // name alone, so a name starting with "#" gets its parsed colour and any other name
            // gets white.
            if (isPremium || !json.optBoolean("premium")) overlays.add(new PageOverlay(json.optString("name")));
        }
        return overlays;
    }

    private static PageOverlay getOverlayByName(String name) {
        // Each lookup rebuilds the whole list through getMenuList(true); the result is null when
        // no name matches.
        for (PageOverlay overlay : getMenuList(true)) {
            if (overlay.colorName.equals(name)) return overlay;
        }
        return null;
    }

    public static PageOverlay getThemeByName(String name) {
        return getOverlayByName(name);
    }

    public static PageOverlay getColorByName(String name) {
        return getOverlayByName(name);
    }

    public static PageOverlay getPatternByName(String name) {
        return getOverlayByName(name);
    }

    /**
     * The fallbacks are 150 for local photos and 100 for online ones when the file gives no value.
     */
    public static float narmailPhotoPPI() {
        return (float) getConfig().optDouble("ppi_local", 150);
    }

    public static float onlinePhotoPPI() {
        return (float) getConfig().optDouble("ppi_online", 100);
    }
}
