/*
 * Caches typefaces by raw resource id and FontInfo objects by name, each built on first request
 * and then reused from its map. Both lookups are synchronized on the singleton, so concurrent
 * callers get the same instance.
 */
package com.alnoro.jallator.fonts;

import android.graphics.Typeface;

import com.alnoro.jallator.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import typeface.FontInfo;

/** The caption fonts, one FontInfo per name. */
public final class FontManager {

    private static final FontManager instance = new FontManager();
    private final HashMap<String, FontInfo> fonts = new HashMap<>();
    private final HashMap<Integer, Typeface> typefaces = new HashMap<>();

    public static FontManager getInstance() {
        return instance;
    }

    /** A font shipped as a raw resource, copied once to the cache folder to be read from there. */
    public synchronized Typeface getTypeface(int rawResId) {
        Typeface typeface = typefaces.get(rawResId);
        if (typeface == null) {
            // The cache file is named by resource id, so each font has its own file;
            // REPLACE_EXISTING overwrites a copy left from an earlier run.
            File file = new File(AppContext.getApplication().getCacheDir(), "font_" + rawResId + ".ttf");
            try (InputStream in = AppContext.getResource().openRawResource(rawResId)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                typeface = Typeface.createFromFile(file);
            } catch (IOException | RuntimeException e) {
                // A failed copy or load caches Typeface.DEFAULT under the id, so that font is not
                // tried again in this process.
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(rawResId, typeface);
        }
        return typeface;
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
