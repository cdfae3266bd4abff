/*
 * Robolectric tests for the two upgrade-offer screens: the gloss offer and the tile-size offer.
 * The @Before method builds a project of two photos and saves the A/B test settings that hold the
 * offers' texts. Each test shows an offer from a plain host activity, reads the button texts and
 * clicks one answer. It then checks that the screen finishes and that UpsellManager stores the
 * answer under that offer's key. The cart, the project and the upsell answers are singletons that
 * outlive one test, so setup resets all three before any photo is added.
 */
package com.alnoro.jallator.workflow.pages.selectstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cart.CartManager;
import tracking.Analytics;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.next;

/** The upgrade offers: the test model's texts, and the answer given. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeOffersTest {

    @Before
    public void twoPhotoProject() throws Exception {
        // Current project, cart and upsell answers are cleared first; otherwise photos or answers
        // left by another test would change the counts and texts checked below.
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        UpsellManager.getInstance().reset();
        // Two photos are selected because the gloss test expects the button_agr_mul text, so the
        // project must hold more than one photo for these assertions to hold.
        for (String id : new String[]{"a", "b"}) {
            Photo photo = new Photo();
            photo.id = id;
            photo.path = "/sdcard/" + id + ".jpg";
            photo.from = Source.Local;
            HomeBaseFragment.selectPhotoListener.onPhotoSelected(null, photo, null, null);
        }
        // One offer object serves both experiments. The gallery-wall entry is a copy built from
        // the offer's string, so putting "Bigger tiles" into it leaves the uv_gloss offer
        // unchanged. The tile-size test expects exactly that text, which ties that screen to the
        // 221010_gallery_wall settings.
        JSONObject offer = new JSONObject().put("ab_result", "B").put("button_agr", "Make it glossy")
                .put("button_agr_mul", "Make them glossy").put("button_nth", "Keep matte");
        FPABTestHelper.saveABTests(new JSONObject().put("uv_gloss", offer).put("221010_gallery_wall",
                new JSONObject(offer.toString()).put("button_agr_mul", "Bigger tiles")));
    }

    @Test
    public void theGlossOfferShowsTheTestsTextsAndKeepsTheAnswer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // show starts the offer screen from the host, and next returns the activity that was
        // started, cast to the expected class.
        PTUpgradeGlossActivity.show(host);
        PTUpgradeGlossActivity offer = next(host, PTUpgradeGlossActivity.class);
        assertEquals("Make them glossy", ((Button) offer.findViewById(R.id.btnUpdate)).getText().toString());
        assertEquals("Keep matte", ((TextView) offer.findViewById(R.id.tvNoThanks)).getText().toString());
        // Showing the gloss offer is expected to log a display event under this exact name.
        assertTrue(Analytics.getEvents().contains("uvgloss.overlay2.displayed"));

        // Accepting is expected to finish the screen and store TRUE under "uv_gloss".
        offer.findViewById(R.id.btnUpdate).performClick();
        assertTrue(offer.isFinishing());
        assertEquals(Boolean.TRUE, UpsellManager.getInstance().answers.get("uv_gloss"));
    }

    @Test
    public void theTileSizeOfferShowsItsTextsAndNoThanksDeclines() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PTUpgradeTileSizeActivity.show(host);
        PTUpgradeTileSizeActivity offer = next(host, PTUpgradeTileSizeActivity.class);
        assertEquals("Bigger tiles", ((Button) offer.findViewById(R.id.btnUpdate)).getText().toString());
        // Declining through the no-thanks text stores FALSE under "tile_size". That answer key
        // differs from the experiment name the texts are read from.
        offer.findViewById(R.id.tvNoThanks).performClick();
        assertTrue(offer.isFinishing());
        assertEquals(Boolean.FALSE, UpsellManager.getInstance().answers.get("tile_size"));
        assertTrue(Analytics.getEvents().contains("Upgrade Tile Size Viewed"));
    }
}
