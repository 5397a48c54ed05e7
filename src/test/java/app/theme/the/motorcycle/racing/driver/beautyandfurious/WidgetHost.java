package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import util.LocationHelper;

/** The launcher's and Android's part under Robolectric: places the widget, starts what the app asks for. */
class WidgetHost {

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<WidgetUpdateService> service;
    private int id;

    void place() {
        id = widgets.createWidget(ClockWidgetProvider.class, R.layout.widget_main);
        runServices();
    }

    /** Robolectric only records a requested service; Android would start it. */
    void runServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(WidgetUpdateService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    void saveLocation(String location) {
        Settings.System.putString(app.getContentResolver(), LocationHelper.KEY_WEATHER_LOCATION, location);
    }

    android.view.View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    Bitmap bitmap() {
        return ((BitmapDrawable) ((ImageView) view(R.id.widget)).getDrawable()).getBitmap();
    }

    Object loadState() throws ReflectiveOperationException {
        return field(ClockWidgetProvider.class, "loadState").get(null);
    }

    static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
