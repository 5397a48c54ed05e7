/*
 * Plays the launcher and the system for the tests. It places a widget through
 * ShadowAppWidgetManager, sends broadcasts and idles the main looper, then runs the services
 * Robolectric has only recorded, so an update can go through WidgetUpdateService and come back as
 * views. It also sets device state (a GPS fix, the saved-location setting) and reads the drawn
 * bitmap and provider statics by reflection.
 */
package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

import util.LocationHelper;

/** The launcher's and Android's part: places the widget, starts what the app asks for. */
class WidgetHost {

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Created on the first recorded start and reused after that, as Android keeps one instance of
     * a started service, so onCreate and its receiver registration run once.
     */
    private ServiceController<WidgetUpdateService> service;
    /**
     * Id of the last placed widget, read by view() and bitmap().
     */
    private int id;

    void place() {
        id = widgets.createWidget(ClockWidgetProvider.class, R.layout.widget_main);
        runServices();
    }

    /** Robolectric only records a requested service; Android would start it. */
    void runServices() {
        // Loops until no start is left, so starts recorded while a service runs are handled in the
        // same call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(WidgetUpdateService.class, intent).create();
            }
            // Called directly, so each recorded intent reaches the one instance with its extras.
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // services it asked for are run.
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    /** The device is at those coordinates, found by an enabled GPS. */
    void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(here);
    }

    void saveLocation(String location) {
        // Writes the same system setting that LocationHelper.getSavedLocation reads.
        Settings.System.putString(app.getContentResolver(), LocationHelper.KEY_WEATHER_LOCATION, location);
    }

    View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    Bitmap bitmap() {
        // Pixels are read from the bitmap behind the R.id.widget ImageView; the casts assume that
        // view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view(R.id.widget)).getDrawable()).getBitmap();
    }

    Object loadState() throws ReflectiveOperationException {
        return field(ClockWidgetProvider.class, "loadState").get(null);
    }

    /** Hands a provider's update to each of its widgets, as Android does and Robolectric does not. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passing the provider's widget ids to the per-id overload stores the views for every
            // widget of that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on that class, not inherited ones;
        // setAccessible lets tests read and write private statics.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
