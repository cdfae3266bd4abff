package tutorial;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrolix.tutoriallib.config.TutorialConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import device.DeviceUtils;

/**
 * Shows a page's tutorial: the hints of its config (assets tutorial/custom_message.json) placed on
 * an overlay over the window, each hint's place kept under its id for the hints placed below it.
 */
public class TutorialHelper {
    public Activity activity;
    public ViewGroup overlay;
    /** The hints placed relative to another, by that one's id. */
    public HashMap relativeItems;
    public HashMap<String, FrameLayout.LayoutParams> viewParams;
    public HashMap<String, ImageView> tutorialViews;

    public TutorialHelper(Activity activity) {
        this.activity = activity;
    }

    public String loadConfigJson() throws IOException {
        try (InputStream in = activity.getAssets().open("tutorial/custom_message.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private FrameLayout.LayoutParams sized(TutorialConfig.TutorialItem item) {
        return new FrameLayout.LayoutParams(DeviceUtils.dp2px(item.width), DeviceUtils.dp2px(item.height));
    }

    /** At (x, y) dp of the screen. */
    public FrameLayout.LayoutParams createAbsoluteParams(TutorialConfig.TutorialItem item) {
        FrameLayout.LayoutParams params = sized(item);
        params.leftMargin = DeviceUtils.dp2px(item.x);
        params.topMargin = DeviceUtils.dp2px(item.y);
        return params;
    }

    /** At an edge of the screen ("bottom", "top", "center"...), x and y dp in from it. */
    public FrameLayout.LayoutParams createFixedParams(TutorialConfig.TutorialItem item) {
        FrameLayout.LayoutParams params = sized(item);
        params.gravity = "bottom".equals(item.gravity) ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                : "top".equals(item.gravity) ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        params.leftMargin = DeviceUtils.dp2px(item.x);
        params.topMargin = DeviceUtils.dp2px(item.y);
        params.bottomMargin = DeviceUtils.dp2px(item.y);
        return params;
    }

    /** Below its anchor hint, x and y dp further; at the top left when the anchor is not shown. */
    public FrameLayout.LayoutParams createRelativeParams(TutorialConfig.TutorialItem item, FrameLayout.LayoutParams anchor) {
        FrameLayout.LayoutParams params = sized(item);
        params.leftMargin = (anchor != null ? anchor.leftMargin : 0) + DeviceUtils.dp2px(item.x);
        params.topMargin = (anchor != null ? anchor.topMargin + anchor.height : 0) + DeviceUtils.dp2px(item.y);
        return params;
    }

    public void addTutorialView(int drawableRes, FrameLayout.LayoutParams params, TutorialConfig.TutorialItem item) {
        ImageView view = new ImageView(activity);
        if (drawableRes != 0) {
            view.setImageResource(drawableRes);
        }
        overlay.addView(view, params);
        viewParams.put(item.id, params);
        tutorialViews.put(item.id, view);
    }

    public void hide() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
