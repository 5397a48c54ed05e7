/*
 * Builds one plain TextView from the weather that WeatherManager last stored, and requests nothing
 * itself. With no current weather it shows only the no-data string. Otherwise it shows the city,
 * the description and the rounded temperature, then one line for each forecast day if a forecast
 * is held.
 */
package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.Weather;

import util.WeatherManager;

/** Shows the weather and forecast that WeatherManager holds, in degrees F as the app asks them. */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        WeatherManager manager = WeatherManager.getInstance(this);
        if (manager.getCurrentWeather() == null) {
            text.setText(R.string.weather_no_data_1);
        } else {
            Weather now = manager.getCurrentWeather().weather;
            // The number comes from Math.round, which rounds half up, so 52.6 shows as 53; the °F
            // after it is fixed text.
            text.setText(now.location.getCity() + "\n" + now.currentCondition.getDescr() + "  "
                    + Math.round(now.temperature.getTemp()) + "°F");
            // Current weather and forecast are stored by separate listeners, so one can be held
            // without the other; a missing forecast only leaves its lines out.
            if (manager.getForecast() != null) {
                for (DayForecast day : manager.getForecast().getForecast()) {
                    // OpenWeatherMap gives a day's time in seconds.
                    text.append("\n" + DateFormat.format("EEE d MMM", day.timestamp * 1000) + "  "
                            + Math.round(day.forecastTemp.min) + " / " + Math.round(day.forecastTemp.max)
                            + "°F  " + day.weather.currentCondition.getDescr());
                }
            }
        }
        setContentView(text);
    }
}
