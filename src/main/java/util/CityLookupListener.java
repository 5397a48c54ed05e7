/*
 * Handles the result of the library's city search. A null or empty list sets FAILED and redraws
 * through the inherited show(). Otherwise the first city's id goes to
 * ClockWidgetProvider.loadWeather. The weather and error callbacks are inherited from
 * CurrentWeatherListener.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider;
import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider.UpdateState;

/** Loads the weather of the first city found at the device's location; none is a failure. */
public class CityLookupListener extends CurrentWeatherListener implements WeatherClient.CityEventListener {

    public CityLookupListener(Context context) {
        super(context);
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities == null || cities.isEmpty()) {
            show(UpdateState.FAILED);
        } else {
            ClockWidgetProvider.loadWeather(context, cities.get(0).getId());
        }
    }
}
