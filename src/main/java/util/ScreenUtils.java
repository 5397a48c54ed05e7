package util;

import android.content.res.Resources;

public class ScreenUtils {

    /** Needs no context, so static fields can use it. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
