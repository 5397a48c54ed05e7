/*
 * Receives the library's current-weather callbacks and stores a result in the WeatherManager
 * singleton before redrawing the widget. Both error callbacks only set FAILED and redraw, so
 * weather stored earlier stays in WeatherManager.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider;
import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider.UpdateState;

/** Keeps the current weather and redraws the widget with it, or with the 'no data' text. */
public class CurrentWeatherListener implements WeatherClient.WeatherEventListener {

    final Context context;

    public CurrentWeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        show(UpdateState.SUCESSED);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        show(UpdateState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        show(UpdateState.FAILED);
    }

    /**
     * Package-private so that CityLookupListener reports its own failure the same way. The state
     * is set before buildWidgetViews runs, and the views are pushed afterwards.
     */
    void show(UpdateState state) {
        ClockWidgetProvider.setLoadState(state);
        ClockWidgetProvider.pushViews(context, ClockWidgetProvider.buildWidgetViews(context));
    }
}
