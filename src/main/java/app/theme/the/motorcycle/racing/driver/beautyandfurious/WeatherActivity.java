package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import util.WeatherManager;

/**
 * Shows the weather and forecast that WeatherManager holds, in degrees F as the app asks. A forecast
 * day's time is in seconds, as OpenWeatherMap gives it.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        CurrentWeather current = WeatherManager.getInstance(this).getCurrentWeather();
        if (current == null) {
            text.setText(R.string.weather_no_data_1);
        } else {
            StringBuilder s = new StringBuilder(current.weather.location.getCity())
                    .append('\n').append(current.weather.currentCondition.getDescr())
                    .append("  ").append(Math.round(current.weather.temperature.getTemp())).append("°F");
            WeatherForecast forecast = WeatherManager.getInstance(this).getForecast();
            if (forecast != null) {
                for (DayForecast day : forecast.getForecast()) {
                    s.append('\n').append(DateFormat.format("EEE d MMM", day.timestamp * 1000))
                            .append("  ").append(Math.round(day.forecastTemp.min))
                            .append(" / ").append(Math.round(day.forecastTemp.max))
                            .append("°F  ").append(day.weather.currentCondition.getDescr());
                }
            }
            text.setText(s);
        }
        setContentView(text);
    }
}
