/*
 * Holds the price table, keyed by style code and then by material name, and sends the requests
 * that fill it. fetchPriceTable and fetchSelectStyle build the same promo parameters from deep
 * link and promo overlay state and send them through OrderApi. Responses go to a PriceResponseTask
 * or a LineHeightSpan, each given this instance. Readers such as getStyleNames and
 * getMaterialPrice look up priceMap with a style code taken from the cart's current project,
 * falling back to "pt_8x8". One shared instance is created on first getInstance call through
 * InstanceHolder.
 */
package com.alnoro.jallator.info;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.workflow.pages.selectstyle.PTSelectStyleActivity.SelectStyleListener;
import com.alnoro.jallator.workflow.pages.selectstyle.StyleInfo;

import api.OrderApi;
import api.PromoOverlayManager;
import cart.CartManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import executor.TaskQuery;

public final class Price {

    // Template of the cached price file: <files>/api_cache/price_%s-%s.%d.json
    public static final String cacheFilePath;
    /**
     * Options shared by every loadImage call: cache in memory and on disk, honour EXIF
     * orientation, subsample with IN_SAMPLE_INT, decode to ARGB_8888.
     */
    public final DisplayImageOptions imageOptions;
    /**
     * Same shape as priceMap; this class reads it only for emptiness in hasPriceData.
     */
    public final HashMap<String, LinkedHashMap<String, MaterialPriceEntity>> fullPriceMap = new HashMap<>();
    /**
     * Outer key is the style code and inner key the material name; the inner map's insertion order
     * is the order getStyleNames returns, and sortMaterialPriceEntity can rearrange it by sort
     * value.
     */
    public final HashMap<String, LinkedHashMap<String, MaterialPriceEntity>> priceMap = new HashMap<>();
    public final ArrayList<StyleInfo> styleInfos = new ArrayList<>();
    public final ArrayList<StyleInfo> styleInfosBackup = new ArrayList<>();
    public final String defaultStyleCode = config.AppConfig.defaultStyleCode;

    static {
        // Runs on first use of Price, so PurpleRainApp.getLastInstance() must already return the
        // running application, since getFilesDir is called on it here.
        StringBuilder builder = new StringBuilder().append(PurpleRainApp.getLastInstance().getFilesDir());
        String separator = File.separator;
        cacheFilePath = builder.append(separator).append("api_cache").append(separator).append("price_%s-%s.%d.json").toString();
    }

    public Price() {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Gson data holder for one material's prices and promo display. Gson matches JSON keys to
     * these field names as written, so renaming a field, including spellings like meterial_desc,
     * stops it from being filled.
     */
    public static class MaterialPriceEntity {
        public String add_tile_ph;
        public String add_tile_ph_zoom_in;
        private String caption;
        private int freeNum;
        /**
         * Stays null when the JSON has no items key, because Gson leaves absent fields at their
         * defaults.
         */
        private List<PrintPriceEntry> items;
        private String meterial_desc;
        public String promo_bg_color;
        public String promo_bg_effect_url;
        public String promo_burst_url;
        private String promo_extra_text;
        private String promo_text;
        private String right_snip_new_url;
        private String short_caption;
        /**
         * Ascending ordering key for sortMaterialPriceEntity; 0 when the JSON omits it.
         */
        public int sort;
        private String type;

        /**
         * One price tier from the items array, with bounds lowNum and highNum, a price, an
         * origin_price and a title.
         */
        public static class PrintPriceEntry {
            private String price_title;
            private int lowNum;
            private int highNum;
            private float price;
            private float origin_price;

            public PrintPriceEntry() {
            }

            public int getHighNum() {
                return highNum;
            }

            public int getLowNum() {
                return lowNum;
            }

            public float getOrigin_price() {
                return origin_price;
            }

            public float getPrice() {
                return price;
            }

            public String getPrice_title() {
                return price_title;
            }

            public void setHighNum(int highNum) {
                this.highNum = highNum;
            }

            public void setLowNum(int lowNum) {
                this.lowNum = lowNum;
            }

            public void setOrigin_price(float origin_price) {
                this.origin_price = origin_price;
            }

            public void setPrice(float price) {
                this.price = price;
            }

            public void setPrice_title(String price_title) {
                this.price_title = price_title;
            }
        }

        public MaterialPriceEntity() {
        }

        /**
         * Serialises the JSONObject to a string so Gson can bind it, with a new Gson per call.
         * Unknown keys are ignored and missing keys keep null or 0; a null argument throws
         * NullPointerException at toString.
         */
        public static MaterialPriceEntity convertResponseToOrderInfo(JSONObject orderResponse) {
            Gson gson = new Gson();
            return (MaterialPriceEntity) gson.fromJson(orderResponse.toString(), MaterialPriceEntity.class);
        }

        public String getAddtileUrl() {
            return this.add_tile_ph;
        }

        public String getAddtileZoomUrl() {
            return this.add_tile_ph_zoom_in;
        }

        public String getCaption() {
            return this.caption;
        }

        public int getFreeNum() {
            return this.freeNum;
        }

        public List<PrintPriceEntry> getItems() {
            return this.items;
        }

        public String getMeterial_desc() {
            return this.meterial_desc;
        }

        public String getPromo_bg_color() {
            return this.promo_bg_color;
        }

        public String getPromo_bg_effect_url() {
            return this.promo_bg_effect_url;
        }

        public String getPromo_burst_url() {
            return this.promo_burst_url;
        }

        public String getPromo_extra_text() {
            return this.promo_extra_text;
        }

        public String getPromo_text() {
            return this.promo_text;
        }

        /**
         * Gson binds the field right_snip_new_url; this accessor's name plays no part in parsing.
         */
        public String getRight_snipe_new_url() {
            return this.right_snip_new_url;
        }

        public String getShort_caption() {
            return this.short_caption;
        }

        public int getSort() {
            return this.sort;
        }

        public String getType() {
            return this.type;
        }

        public void setAddtileUrl(String add_tile_ph) {
            this.add_tile_ph = add_tile_ph;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setFreeNum(int freeNum) {
            this.freeNum = freeNum;
        }

        public void setItems(List<PrintPriceEntry> items) {
            this.items = items;
        }

        public void setMeterial_desc(String meterial_desc) {
            this.meterial_desc = meterial_desc;
        }

        public void setPromo_bg_color(String promo_bg_color) {
            this.promo_bg_color = promo_bg_color;
        }

        public void setPromo_bg_effect_url(String promo_bg_effect_url) {
            this.promo_bg_effect_url = promo_bg_effect_url;
        }

        public void setPromo_burst_url(String promo_burst_url) {
            this.promo_burst_url = promo_burst_url;
        }

        public void setPromo_extra_text(String promo_extra_text) {
            this.promo_extra_text = promo_extra_text;
        }

        public void setPromo_text(String promo_text) {
            this.promo_text = promo_text;
        }

        public void setRight_snipe_new_url(String right_snip_new_url) {
            this.right_snip_new_url = right_snip_new_url;
        }

        public void setShort_caption(String short_caption) {
            this.short_caption = short_caption;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Initialization-on-demand holder: the JVM builds instance when this class is first touched,
     * and class initialisation locking means concurrent first calls still share one Price.
     */
    public static final class InstanceHolder {

        public static final Price instance;

        static {
            instance = new Price();
        }
    }

    /**
     * Resolves the cart's current project by the same rule as getStyleCodeForProject. E.g. no
     * project gives "pt_8x8"; a tile project with styleCode "abc" gives "abc"; a tile project with
     * null or empty styleCode, or any non-tile project, gives "pt_8x8".
     */
    public static String getCurrentStyleCode() {
        PTProject project = CartManager.getInstance().getCurrentProject();
        if (project == null) {
            return "pt_8x8";
        }

        if (project.isTileProject()) {
            String styleCode = project.styleCode;
            if (TextUtils.isEmpty(styleCode)) {
                return "pt_8x8";
            }
            return styleCode;
        }

        return "pt_8x8";
    }

    /**
     * Same fallbacks as getCurrentStyleCode for a given project, so changing the default in one
     * without the other makes the two disagree.
     */
    public static String getStyleCodeForProject(PTProject project) {
        if (project == null) {
            return "pt_8x8";
        }

        if (project.isTileProject()) {
            String styleCode = project.styleCode;
            if (TextUtils.isEmpty(styleCode)) {
                return "pt_8x8";
            }
            return styleCode;
        }

        return "pt_8x8";
    }

    public static Price getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reorders the caller's map in place by ascending sort. Entries are copied to a list and
     * sorted; the map is then cleared and refilled so insertion order follows the sort.
     * Collections.sort is stable: {a:2, b:0, c:2} becomes b, a, c. A null entity value throws
     * NullPointerException in compare.
     */
    public static void sortMaterialPriceEntity(LinkedHashMap<String, MaterialPriceEntity> map) {
        ArrayList entries = new ArrayList(map.entrySet().size());
        entries.addAll(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, MaterialPriceEntity>>() {
            public int compare(Map.Entry<String, MaterialPriceEntity> one, Map.Entry<String, MaterialPriceEntity> two) {
                // Integer.compare instead of subtraction avoids overflow for extreme sort values.
                return Integer.compare(one.getValue().getSort(), two.getValue().getSort());
            }
        });
        // Keys and values are copied into a separate map before clear(), so nothing is read from
        // the original entries after the map is emptied.
        LinkedHashMap sorted = new LinkedHashMap();
        for (Object elementObj : entries) {
            Map.Entry element = (Map.Entry) elementObj;
            sorted.put(element.getKey(), element.getValue());
        }
        map.clear();
        map.putAll(sorted);
    }

    /**
     * Returns a new list of material names for the current style, in inner-map order. An empty
     * priceMap, or no entry for the current style, gives an empty list. Unlike getMaterialPrice,
     * it does not check fullPriceMap.
     */
    public final ArrayList getStyleNames() {
        if (priceMap.size() <= 0) {
            return new ArrayList();
        }

        String styleCode = getCurrentStyleCode();
        LinkedHashMap materialMap = (LinkedHashMap) priceMap.get(styleCode);
        if (materialMap != null) {
            return new ArrayList(materialMap.keySet());
        }

        return new ArrayList();
    }

    /**
     * Null unless both maps hold data, styleCode is a key of priceMap and materialName is a key of
     * that style's map; e.g. with data loaded but an unknown style code, the result is null.
     */
    public final MaterialPriceEntity getMaterialPrice(String styleCode, String materialName) {
        if (hasPriceData()) {
            LinkedHashMap materialMap = (LinkedHashMap) priceMap.get(styleCode);
            if (materialMap != null) {
                return (MaterialPriceEntity) materialMap.get(materialName);
            }
        }
        return null;
    }

    public final boolean hasPriceData() {
        return fullPriceMap.size() > 0 && priceMap.size() > 0;
    }

    /**
     * Loads into the loader's memory and disk caches only: no target view is given and the
     * listener ignores the result. Null or empty urls are skipped.
     */
    public final void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().loadImage(url, null, imageOptions, new ImageLoadListener());
    }

    /**
     * With refresh false nothing is sent and the listener is never called. On failure
     * priceReadyNow is still called, so callers hear back even without new data. On success a
     * PriceResponseTask runs through TaskQuery with this instance, the response, the listener,
     * true and 3.
     */
    public final void fetchPriceTable(boolean refresh, PriceReadyListener listener) {
        String userToken;
        // The deep link value, when present, is sent as promo_deeplink whatever the promo
        // conditions below say.
        if (deeplink.DeepLinkController.sharedController().hasDeepLink()) {
            userToken = deeplink.DeepLinkController.sharedController().getDeepLink();
        } else {
            userToken = null;
        }

        boolean isOptedInExclusion = deeplink.DeepLinkController.sharedController().isOptedInExclusion();
        boolean canPurchaseUpsells = deeplink.DeepLinkController.sharedController().canPurchaseUpsells();
        String promoOverlay;
        // The overlay is sent only if one exists, has not expired, is not disabled, and the deep
        // link controller reports neither opted-in exclusion nor upsell purchase; any one of these
        // clears it.
        if (!PromoOverlayManager.getInstance().hasPromoOverlay()
                || PromoOverlayManager.getInstance().isPromoExpired()
                || PromoOverlayManager.getInstance().promoDisabled
                || isOptedInExclusion
                || canPurchaseUpsells) {
            promoOverlay = null;
        } else {
            promoOverlay = PromoOverlayManager.getInstance().getPromoOverlay();
        }

        if (refresh) {
            OrderApi orderApi = OrderApi.getsInstance();
            OrderApi.OrderCallback callback = new OrderApi.OrderCallback() {
                @Override
                public final void onFailure(JSONObject response) {
                    if (listener != null) {
                        listener.priceReadyNow();
                    }
                }

                @Override
                public final void onSuccess(JSONObject response) {
                    TaskQuery.execute(new tasks.PriceResponseTask(Price.this, response, listener, true, 3));
                }
            };
            HashMap<String, String> methodNameQueryMap = OrderApi.getMethodNameQueryMap(TutorialPopup.fptUrlGetPriceTable());
            HashMap<String, String> params = new HashMap<>();
            OrderApi.addSessionKeyIfHave(params);
            // Empty values are left out rather than sent blank; e.g. with no deep link and a
            // disabled promo, only what addSessionKeyIfHave added goes out.
            if (!TextUtils.isEmpty(promoOverlay)) {
                params.put("promo_overlay", promoOverlay);
            }
            if (!TextUtils.isEmpty(userToken)) {
                params.put("promo_deeplink", userToken);
            }
            orderApi.sendRequest(methodNameQueryMap, params, callback);
        }
    }

    /**
     * Builds the same promo parameters as fetchPriceTable but always sends, against
     * TutorialPopup.urlGetSelectStyle(). The response is handed to a LineHeightSpan built with
     * this instance and the listener. Changes to the promo conditions have to be made in both
     * methods.
     */
    public final void fetchSelectStyle(SelectStyleListener listener) {
        String userToken;
        if (deeplink.DeepLinkController.sharedController().hasDeepLink()) {
            userToken = deeplink.DeepLinkController.sharedController().getDeepLink();
        } else {
            userToken = null;
        }

        boolean isOptedInExclusion = deeplink.DeepLinkController.sharedController().isOptedInExclusion();
        boolean canPurchaseUpsells = deeplink.DeepLinkController.sharedController().canPurchaseUpsells();
        String promoOverlay;
        if (!PromoOverlayManager.getInstance().hasPromoOverlay()
                || PromoOverlayManager.getInstance().isPromoExpired()
                || PromoOverlayManager.getInstance().promoDisabled
                || isOptedInExclusion
                || canPurchaseUpsells) {
            promoOverlay = null;
        } else {
            promoOverlay = PromoOverlayManager.getInstance().getPromoOverlay();
        }

        OrderApi orderApi = OrderApi.getsInstance();
        LineHeightSpan callback = new LineHeightSpan(this, listener);
        HashMap<String, String> methodNameQueryMap = OrderApi.getMethodNameQueryMap(TutorialPopup.urlGetSelectStyle());
        HashMap<String, String> params = new HashMap<>();
        OrderApi.addSessionKeyIfHave(params);
        if (!TextUtils.isEmpty(promoOverlay)) {
            params.put("promo_overlay", promoOverlay);
        }
        if (!TextUtils.isEmpty(userToken)) {
            params.put("promo_deeplink", userToken);
        }
        orderApi.sendRequest(methodNameQueryMap, params, callback);
    }
}
