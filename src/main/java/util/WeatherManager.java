/*
 * A lazily created singleton that owns the weatherlib client built for OpenWeatherMap, plus the
 * last current weather and forecast the listeners stored. It is built from the application
 * context, so the static field keeps no Activity alive. The setters are package-private, so only
 * code in util writes results; activities and the widget only read them.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/** The app's one weather client and the last weather and forecast it received. */
public class WeatherManager {

    private static WeatherManager instance;

    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        try {
            client = new WeatherClient.ClientBuilder().attach(context)
                    .httpClient(StandardHttpClient.class)
                    .provider(new OpenweathermapProviderType())
                    .config(config).build();
        } catch (WeatherProviderInstantiationException e) {
            // If the provider cannot be created, getClient returns null for the whole process, and
            // callers must check before making requests.
            client = null;
        }
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed later are ignored.
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    public WeatherClient getClient() {
        return client;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    void setCurrentWeather(CurrentWeather weather) {
        currentWeather = weather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
