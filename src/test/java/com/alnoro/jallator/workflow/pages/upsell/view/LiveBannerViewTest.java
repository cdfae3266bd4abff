/*
 * Tests of two small upsell views. The first test checks how LiveBannerView.addTextView merges a
 * text's own options over the global ones, and that topMargin is applied once the banner is
 * attached. The second checks that CustomNumberPicker's input cannot take focus and uses a 16sp
 * text size. The mdpi qualifier sets density to 1, so pixel values equal dp and the sizes compare
 * directly.
 */
package com.alnoro.jallator.workflow.pages.upsell.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.upsell.CustomNumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The upsell page's small views: the live banner's text options and margin, the number picker's input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LiveBannerViewTest {

    @Test
    public void bannerTextTakesItsOwnOptionsOverTheGlobalOnesAndTheMarginOnAttach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveBannerView banner = new LiveBannerView(activity);
        // A fractional margin of 12.7 is expected to become 12 px after attach, so it is
        // truncated, not rounded.
        banner.topMargin = 12.7;
        JSONObject global = new JSONObject().put("size", 20).put("color", "#FF0000").put("font", "Missing.ttf");
        // The own options win where present: a color without "#" still parses as green, and
        // line_height 4 applies. Size 20 is taken from the global options. The global font names a
        // missing file, and the text view must still be created.
        JSONObject own = new JSONObject().put("color", "00FF00").put("line_height", 4);
        banner.addTextView(banner, own, global, "Today only");
        TextView text = (TextView) banner.getChildAt(0);
        assertEquals("Today only", text.getText().toString());
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        assertEquals(20f, text.getTextSize(), 0.01);
        assertEquals(4f, text.getLineSpacingExtra(), 0.01);
        // With null own options, getDoubleOption returns 0 even though the global options hold a
        // size of 20.
        assertEquals(0.0, LiveBannerView.getDoubleOption(null, global, "size"), 0);

        FrameLayout parent = new FrameLayout(activity);
        parent.addView(banner, new ViewGroup.MarginLayoutParams(100, 100));
        activity.setContentView(parent);
        // The margin is only set on the layout params once the banner is attached through
        // setContentView.
        assertEquals(12, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
    }

    @Test
    public void theNumberPickersInputCannotBeTypedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomNumberPicker picker = new CustomNumberPicker(activity, null);
        EditText input = null;
        // The picker's children are scanned for its EditText, since the test has no direct
        // reference to it.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) input = (EditText) picker.getChildAt(i);
        }
        assertFalse(input.isFocusable());
        // Dividing the pixel size by scaledDensity turns it back into sp, which must be 16.
        assertEquals(16f, input.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(LinearLayout.VERTICAL, new LiveBannerView(activity).getOrientation());
    }
}
