package com.velvitra.stash.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the Roboto faces of the app's text widgets, created once each. Roboto is the
 * platform's sans-serif family, so the faces come from its named styles.
 */
public final class FontFactory {

    public enum FontType {
        ROBOTO_REGULAR("sans-serif", Typeface.NORMAL),
        ROBOTO_BOLD("sans-serif", Typeface.BOLD),
        ROBOTO_MEDIUM("sans-serif-medium", Typeface.NORMAL),
        ROBOTO_LIGHT("sans-serif-light", Typeface.NORMAL),
        ROBOTO_ITALIC("sans-serif", Typeface.ITALIC),
        ROBOTO_THIN("sans-serif-thin", Typeface.NORMAL);

        final String family;
        final int style;

        FontType(String family, int style) {
            this.family = family;
            this.style = style;
        }
    }

    /**
     * Created on first getInstance; both methods are synchronized, so there is one instance and
     * one cache.
     */
    private static FontFactory instance;

    private final Map<FontType, Typeface> typefaces = new EnumMap<>(FontType.class);

    public static synchronized FontFactory getInstance() {
        if (instance == null) {
            instance = new FontFactory();
        }
        return instance;
    }

    /**
     * Each face is created on its first request and then reused for the life of the instance. The
     * context is not needed to build a face.
     */
    public synchronized Typeface getTypeface(Context context, FontType type) {
        Typeface typeface = typefaces.get(type);
        if (typeface == null) {
            typeface = Typeface.create(type.family, type.style);
            typefaces.put(type, typeface);
        }
        return typeface;
    }
}
