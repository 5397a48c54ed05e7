/*
 * Caches Typefaces loaded from the app's assets in a static map keyed by asset name, so each font
 * is created once per process. The lock stops two callers from loading the same font at once.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /** Loads the asset font of that name once and keeps it. */
    public static synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
