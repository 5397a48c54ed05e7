package util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

public class LocationHelper {

    /** The system setting that holds the saved weather location, "<city id>|<city name>". */
    public static final String KEY_WEATHER_LOCATION = "weather_location";

    /**
     * Null when the setting was never written.
     */
    public static String getSavedLocation(ContentResolver resolver) {
        return Settings.System.getString(resolver, KEY_WEATHER_LOCATION);
    }

    /** The best enabled location provider, or null when there is none. */
    public static String getLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true counts only enabled providers, so with every provider switched off this
        // gives null.
        return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }
}
