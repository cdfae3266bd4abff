package com.zalrolix.screens.mydeals.upsell.product.custommessage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;

import com.alnoro.jallator.workflow.pages.edit.CaptionTextView;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.TemplateSlot;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.views.pcuview.PCUTextView;

import textlayout.TextLayoutHelper;
import typeface.FontInfo;

/**
 * The edit session of one caption: the preview caption, the editor, the caption and its slot, and
 * the state the editor builds (text, whether it fits, font, colour). As the text changes the preview
 * caption shows it (its placeholder while empty).
 */
public class AlbumsPageId implements TextWatcher {
    public final PCUTextView pcuText;
    public final CustomEditText editText;
    public final DynamicCaption caption;
    public final TemplateSlot slot;
    public final CaptionState captionState = new CaptionState();
    public FontInfo previousFont;
    public boolean fontChanged;
    public EditMessageFragment callback;

    public static class CaptionState {
        public String text;
        public boolean textFits = true;
        public FontInfo font;
        public String colorHex;
    }

    public AlbumsPageId(PCUTextView pcuText, CustomEditText editText, DynamicCaption caption, TemplateSlot slot) {
        this.pcuText = pcuText;
        this.editText = editText;
        this.caption = caption;
        this.slot = slot;
        captionState.text = editText.getText() == null ? "" : editText.getText().toString();
        captionState.font = pcuText.getCaptionView().getWdFont();
        captionState.colorHex = caption.getColorHex();
    }

    public boolean isRealScript() {
        return captionState.font != null && captionState.font.isRealScript();
    }

    /** The text as the editor shows it: line breaks as typed, no carriage returns. */
    public static String toDisplayText(String text) {
        return text == null ? "" : text.replace("\r", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The caption shows the text at the caption's size; the text fits unless even 1 px is too big. */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        captionState.text = text;
        CaptionTextView view = pcuText.getCaptionView();
        String shown = TextUtils.isEmpty(text) ? caption.getPlaceholder() : text;
        view.setText(shown);
        TextLayoutHelper.Result size = TextUtils.isEmpty(shown) ? null : view.fitText(caption, shown, captionState.font, true);
        if (size != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.textSize);
            captionState.textFits = size.textSize > 1;
        } else {
            captionState.textFits = true;
        }
        if (callback != null) {
            EditMessageFragment.refreshCaptionTextColor(callback);
        }
    }
}
