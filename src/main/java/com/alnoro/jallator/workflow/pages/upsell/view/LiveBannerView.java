/*
 * Vertical LinearLayout for a banner. On attach it applies a configurable top margin. Its static
 * helpers read an option from a per-item JSON object and fall back to a global one, and
 * addTextView uses them to build a centred, styled TextView and append it to a given container.
 */
package com.alnoro.jallator.workflow.pages.upsell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import display.ScaleUtils;
import color.ColorParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveBannerView extends LinearLayout {

    /**
     * Applied as a pixel top margin when the view is attached. The cast truncates it, so 12.7
     * becomes 12.
     */
    public double topMargin = 0;
    public JSONArray liveMessages;
    public JSONArray liveItems;

    public LiveBannerView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public LiveBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
    }

    public LiveBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(VERTICAL);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // If the layout params are not MarginLayoutParams or are null, the cast or the
            // assignment throws. The exception is caught and printed, and the margin is simply not
            // applied.
            MarginLayoutParams params = (MarginLayoutParams) this.getLayoutParams();
            params.topMargin = (int) this.topMargin;
            this.requestLayout();
            this.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * optDouble returns NaN when the key is missing or not numeric, and only then is the global
     * object consulted. If jsonAll is null, the global object is skipped entirely. Example:
     * jsonAll {} and global {"size":14} give 14, and a key absent from both gives 0.
     */
    public static double getDoubleOption(JSONObject jsonAll, JSONObject jsonGlobal,String key) {
        double value = 0;
        if (jsonAll != null) {
            value = jsonAll.optDouble(key);
            if (Double.isNaN(value) && jsonGlobal != null) {
                value = jsonGlobal.optDouble(key);
            }
        }
        if (Double.isNaN(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * optString yields an empty string for a missing key, which triggers the fallback to global.
     * The result is null only when jsonAll is null. When both objects lack the key, it is an empty
     * string.
     */
    public static String getStringOption(JSONObject jsonAll, JSONObject jsonGlobal, String key) {
        String value = null;
        if (jsonAll != null) {
            value = jsonAll.optString(key);
            if (TextUtils.isEmpty(value) && jsonGlobal != null) {
                value = jsonGlobal.optString(key);
            }
        }
        return value;
    }

    public final void addTextView(ViewGroup vg, JSONObject jsonAll, JSONObject jsonGlobal, String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);

        // The font is loaded from the assets' fonts folder. If loading fails, the exception is
        // caught and the default typeface stays.
        String fontFileName = getStringOption(jsonAll,jsonGlobal,"font");
        if (!TextUtils.isEmpty(fontFileName)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(this.getResources().getAssets(), String.format("fonts/%s", fontFileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }

        double spacing = getDoubleOption(jsonAll,jsonGlobal,"spacing");
        // A missing spacing option resolves to 0, which means no extra letter spacing. The value
        // is in ems.
        textView.setLetterSpacing((float)spacing);

        double lineSpacing = getDoubleOption(jsonAll,jsonGlobal,"line_height");
        // The multiplier is 1, so line_height only adds that many pixels between lines.
        textView.setLineSpacing((float)lineSpacing, 1);

        double fontSize = getDoubleOption(jsonAll,jsonGlobal,"size");
        // Only a positive size is applied. It is passed through ScaleUtils and set in raw pixels,
        // so a missing size keeps the TextView's default.
        if ( fontSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ScaleUtils.getSizeAfterScale(fontSize));
        }

        String color = getStringOption(jsonAll,jsonGlobal,"color");
        if (!TextUtils.isEmpty(color)) {
            try {
                // A malformed colour string that makes the parser throw is caught, and the default
                // text colour stays.
                textView.setTextColor(ColorParser.colorWithHexString(color));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        textView.setGravity(Gravity.CENTER);

        vg.addView(textView);
    }
}
