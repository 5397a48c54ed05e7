/*
 * A runnable entry point shaped as a JUnit test. It starts OpenWeatherMapStandIn, saves a location
 * and a GPS fix from system properties or their defaults, enables and places the widget, sends a
 * battery level, writes the drawn bitmap as a PNG and prints the load state.
 */
package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import weatherservice.OpenWeatherMapStandIn;

/** The README's start: the widget placed in its host, drawn to target/widget.png. Not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetStart {

    @Test
    public void start() throws Exception {
        OpenWeatherMapStandIn weatherService = new OpenWeatherMapStandIn();
        WidgetHost host = new WidgetHost();
        // Overridable with -Dlocation, -Dlat, -Dlon and -Dbattery. Both a saved location and a GPS
        // fix are supplied, so either lookup has what it needs.
        host.saveLocation(System.getProperty("location", "2643743|London"));
        host.locate(Double.parseDouble(System.getProperty("lat", "59.91")),
                Double.parseDouble(System.getProperty("lon", "10.75")));
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(host.app, ClockWidgetProvider.class));
        host.place();
        host.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.getInteger("battery", 75))
                .putExtra("scale", 100));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            host.bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Load state: " + host.loadState() + "\nWidget drawn to target/widget.png");
        weatherService.stop();
    }
}
