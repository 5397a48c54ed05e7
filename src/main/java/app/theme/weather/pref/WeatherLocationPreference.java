package app.theme.weather.pref;

import android.text.TextUtils;

/** The weather location is saved as "<city id>|<city name>". */
public class WeatherLocationPreference {

    /** The city id of a saved location: the whole value when it has no '|', "" when none. */
    public static String getLocationId(String saved) {
        if (TextUtils.isEmpty(saved)) {
            return "";
        }
        int bar = saved.indexOf('|');
        // Only the part before the first '|' is kept: "3169070|Rome" gives "3169070", and "|Rome"
        // gives "".
        return bar < 0 ? saved : saved.substring(0, bar);
    }
}
