/*
 * Receives the library's forecast callbacks and hands each successful forecast to the
 * WeatherManager singleton, replacing the one before. Both error callbacks do nothing, and unlike
 * CurrentWeatherListener nothing here redraws the widget.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/** Keeps the forecast for WeatherActivity; on an error the kept one stays. */
public class ForecastListener implements WeatherClient.ForecastWeatherEventListener {

    private final Context context;

    public ForecastListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        WeatherManager.getInstance(context).setForecast(forecast);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
    }

    @Override
    public void onConnectionError(Throwable t) {
    }
}
