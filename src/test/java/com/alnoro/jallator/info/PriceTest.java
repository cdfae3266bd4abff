/*
 * Tests Price against a local backend. They cover fetching the price table and the style list,
 * which promo codes go out with each request, the cached price file, and what happens when the
 * request fails. Each fetch reports through a callback that await waits for while idling the main
 * looper.
 */
package com.alnoro.jallator.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import api.PromoOverlayManager;
import backend.BackendServer;
import deeplink.DeepLinkController;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

    /**
     * Polls up to 250 times at 20 ms, about five seconds, idling the main looper on each pass. It
     * then requires exactly one call, so a listener fired twice also fails.
     */
    static void await(AtomicInteger calls) throws InterruptedException {
        for (int i = 0; i < 250 && calls.get() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, calls.get());
    }

    @After
    public void reset() {
        // Price and the promo holders are shared singletons, so the overlay and the deep link are
        // cleared after each test.
        PromoOverlayManager.getInstance().setPromoOverlay(null, 0);
        DeepLinkController.sharedController().setDeepLink(null, false, false);
    }

    @Test
    public void keepsThePricesAndStylesServed() throws Exception {
        // The overlay is valid for another minute, so it is sent as promo_overlay.
        PromoOverlayManager.getInstance().setPromoOverlay("TILES20", System.currentTimeMillis() + 60_000);
        try (BackendServer server = BackendServer.startForApp()) {
            Price price = Price.getInstance();
            AtomicInteger ready = new AtomicInteger();
            price.fetchPriceTable(true, ready::incrementAndGet);
            await(ready);

            Price.MaterialPriceEntity black = price.getMaterialPrice("pt_8x8", "black");
            assertEquals(12.0f, black.getItems().get(0).getPrice(), 0.001);
            assertEquals(15.0f, black.getItems().get(0).getOrigin_price(), 0.001);
            assertEquals(Arrays.asList("clean", "black", "white"), price.getStyleNames());
            // The easel size is kept in fullPriceMap but left out of priceMap, so the two maps are
            // not interchangeable.
            assertTrue(price.fullPriceMap.containsKey("pt_easel_5x7"));
            assertFalse(price.priceMap.containsKey("pt_easel_5x7"));
            assertEquals("TILES20", server.received.get(0).param("promo_overlay"));
            // the path is fixed on Price's first use, in the files folder of the app of that time
            File cached = new File(String.format(Price.cacheFilePath, "custom", java.util.Locale.getDefault().getCountry(), 3));
            assertTrue(cached.getPath().contains("/api_cache/price_custom-"));
            assertTrue(new String(java.nio.file.Files.readAllBytes(cached.toPath())).contains("\"pt_12x12\""));

            AtomicInteger styles = new AtomicInteger();
            price.fetchSelectStyle(success -> { if (success) styles.incrementAndGet(); });
            await(styles);
            // styleInfos holds the list parsed by fetchSelectStyle, with the default style first.
            List<com.alnoro.jallator.workflow.pages.selectstyle.StyleInfo> infos = price.styleInfos;
            assertEquals(2, infos.size());
            assertEquals("8x8 Tiles", infos.get(0).getTitle());
            // Style prices come back as text with two decimals.
            assertEquals("10.40", infos.get(0).getPrice());
            assertEquals("13.00", infos.get(0).getOrigin_price());
            assertTrue(infos.get(0).isIs_default());
        }
    }

    @Test
    public void promoRulesAndFailures() throws Exception {
        try (BackendServer server = BackendServer.startForApp()) {
            Price price = Price.getInstance();
            // an expired overlay is not sent; a deep link token is
            PromoOverlayManager.getInstance().setPromoOverlay("TILES20", System.currentTimeMillis() - 1);
            DeepLinkController.sharedController().setDeepLink("WELCOME10", false, false);
            AtomicInteger ready = new AtomicInteger();
            price.fetchPriceTable(true, ready::incrementAndGet);
            await(ready);
            assertNull(server.received.get(0).param("promo_overlay"));
            assertEquals("WELCOME10", server.received.get(0).param("promo_deeplink"));
            // The served price follows the promo sent: 13.5 here with only the deep link token,
            // against 12.0 with the live overlay in the other test.
            assertEquals(13.5f, price.getMaterialPrice("pt_8x8", "black").getItems().get(0).getPrice(), 0.001);

            // a link that opts into exclusion keeps a live overlay back
            PromoOverlayManager.getInstance().setPromoOverlay("TILES20", System.currentTimeMillis() + 60_000);
            DeepLinkController.sharedController().setDeepLink("WELCOME10", true, false);
            AtomicInteger styles = new AtomicInteger();
            price.fetchSelectStyle(success -> styles.incrementAndGet());
            await(styles);
            assertNull(server.received.get(1).param("promo_overlay"));

            // no refresh: nothing is sent
            price.fetchPriceTable(false, ready::incrementAndGet);
            assertEquals(2, server.received.size());

            // the server fails: the listener still hears, and the prices stay
            server.handle("app.get_price_table", request -> { throw new IllegalStateException("down"); });
            AtomicInteger failed = new AtomicInteger();
            price.fetchPriceTable(true, failed::incrementAndGet);
            // await also checks that the failure callback fires exactly once.
            await(failed);
            assertTrue(price.hasPriceData());
        }
    }
}
