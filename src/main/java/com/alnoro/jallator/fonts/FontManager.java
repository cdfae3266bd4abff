package com.alnoro.jallator.fonts;

import java.util.HashMap;

import typeface.FontInfo;

/** The caption fonts, one FontInfo per name. */
public final class FontManager {

    private static final FontManager instance = new FontManager();
    private final HashMap<String, FontInfo> fonts = new HashMap<>();

    public static FontManager getInstance() {
        return instance;
    }

    public synchronized FontInfo getFontInfo(String name) {
        FontInfo info = fonts.get(name);
        if (info == null) {
            info = new FontInfo(name);
            fonts.put(name, info);
        }
        return info;
    }
}
