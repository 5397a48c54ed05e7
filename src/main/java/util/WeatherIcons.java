package util;

import app.theme.the.motorcycle.racing.driver.beautyandfurious.R;

/** Picks the icon of a condition by OpenWeatherMap's groups of condition ids. */
public class WeatherIcons {

    private static final String[] NAMES = {"Thunderstorm", "Drizzle", "Rain", "Snow", "Mist", "Clear"};
    private static final int[] IDS = {200, 300, 500, 600, 701, 800};

    /** The id picks the group; an id of 0 is looked up by the condition's name. */
    public static int getIconResource(String condition, int weatherId) {
        // This runs only while the id is 0 and stops at the first name matched ignoring case. An
        // unknown name keeps 0.
        for (int i = 0; weatherId == 0 && i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(condition)) {
                weatherId = IDS[i];
            }
        }
        // The hundreds pick the group: 311 gives 3, which is rain. An id still 0 falls through to
        // clouds.
        switch (weatherId / 100) {
            case 2:
                return R.drawable.weather_storm;
            case 3:
            case 5:
                return R.drawable.weather_rain;
            case 6:
                return R.drawable.weather_snow;
            case 7:
                return R.drawable.weather_mist;
            case 8:
                // In group 8 only 800 is clear; any other 8xx id, such as 803, is clouds.
                return weatherId == 800 ? R.drawable.weather_clear : R.drawable.weather_clouds;
            default:
                return R.drawable.weather_clouds;
        }
    }
}
