package com.alnoro.jallator.workflow.pages.edit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoro.jallator.project.tile.data.PTCaption;

import typeface.FontInfo;

/** Applies the font and colour picked in the caption menu to the caption being edited. */
public final class EditCaptionHelper {
    private EditCaptionHelper() {
    }

    /** The typeface of a caption font: a system family by its name, "default" the default one. */
    public static Typeface typeface(FontInfo font) {
        return font == null || "default".equals(font.name) ? Typeface.DEFAULT : Typeface.create(font.name, Typeface.NORMAL);
    }

    /** The caption takes the new font; the edit field shows it and the container lays out again. */
    public static void changeTextFont(Activity activity, EditText editText, FontInfo oldFont, FontInfo newFont,
                                      PTCaption caption, ViewGroup container, EditorActivity editor) {
        editText.setTypeface(typeface(newFont));
        editText.setLetterSpacing(newFont.letterSpacing);
        if (caption != null) caption.setFont(newFont.name);
        container.requestLayout();
    }

    public static void changeTextColor(EditText editText, TextView captionView, PTCaption caption, String colorHex) {
        int color = Color.parseColor(colorHex);
        editText.setTextColor(color);
        captionView.setTextColor(color);
        if (caption != null) caption.setColor(colorHex);
    }
}
