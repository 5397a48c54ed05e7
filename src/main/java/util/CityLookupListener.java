package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider;
import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider.UpdateState;

/** Loads the weather of the first city found at the device's location. */
public class CityLookupListener implements WeatherClient.CityEventListener {

    private final Context context;

    public CityLookupListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities == null || cities.isEmpty()) {
            CurrentWeatherListener.show(context, UpdateState.FAILED);
        } else {
            ClockWidgetProvider.loadWeather(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        CurrentWeatherListener.show(context, UpdateState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        CurrentWeatherListener.show(context, UpdateState.FAILED);
    }
}
