/*
 * Draws a home-screen widget as one bitmap and pushes it to every instance of this provider
 * through AppWidgetManager. The bitmap holds an analog clock face with hour and minute hands, a
 * battery gauge, and either a current-weather icon or a status message. Every redraw path ends in
 * createViews: it sets the time formats, may start a weather request, repaints the shared static
 * bitmap and attaches the click intents. The static loadState tracks weather loading;
 * requestWeather moves it through its states, and drawWidget reads it to pick the message shown
 * when no weather is cached. The bitmap, canvas, battery level and last location are static, so
 * every call in the process shares them.
 */
package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import util.DateTimeHelper;
import util.ScreenUtils;
import util.FontLoader;
import util.ClockIntentHelper;
import util.WeatherManager;
import util.WeatherIcons;
import util.LocationHelper;
import util.UpdateScheduler;
import util.CityLookupListener;
import util.CurrentWeatherListener;
import util.ForecastListener;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

public class ClockWidgetProvider extends AppWidgetProvider {

    /**
     * Output bitmap, sized widgetWidth + 2 * padding by widgetHeight + 2 * padding. It is reused
     * on every redraw; releaseBitmaps recycles it, and drawWidgetBitmap creates it again on the
     * next draw.
     */
    private static Bitmap widgetBitmap;
    private static Canvas widgetCanvas;
    private static PendingIntent clockIntent;
    /**
     * Set to true after the first lookup even when the helper returns null, so a null clock intent
     * is not looked up again.
     */
    private static boolean pendingIntentReady = false;
    /**
     * Read by drawBattery. refreshWithBattery and updateBatteryLevel set it just before they
     * redraw.
     */
    public static int batteryLevel;

    /**
     * 960 on screens wider than 1000 px, otherwise 800.
     */
    private static final float baseSize = ScreenUtils.getScreenWidth() > 1000 ? 960 : 800;
    private static final float heightRatio = 450 / baseSize;
    private static final float scale = baseSize / 1080;
    /**
     * Example: a 1080 px screen gives baseSize 960 and scale 0.889, so width = min(960, 960) = 960
     * and height = 960 * 450 / 960 = 450. A 720 px screen gives baseSize 800 and scale 0.741, so
     * width = min(533, 800) = 533 and height = 533 * 0.5625 = 299.
     */
    private static final int widgetWidth = Math.min((int) (ScreenUtils.getScreenWidth() * scale),
            (int) baseSize);
    private static final int widgetHeight = (int) (widgetWidth * heightRatio);
    private static final int padding = ScreenUtils.dpToPx(8.0f);

    /**
     * Location id seen on the previous refreshViews call; when the id differs from it, the weather
     * is reloaded.
     */
    private static String lastLocation = "";

    private static boolean use12HourFormat = false;
    private static String[] dayNames = new String[] {
            "Sun",
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat" };
    private static String celsiusLabel = "C", fahrenheitLabel = "F";
    /**
     * Starts as UNKOWN, which is the only state in which updateTimeFormat starts a request without
     * forceReload.
     */
    private static UpdateState loadState = UpdateState.UNKOWN;

    public static enum UpdateState {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER;
    }

    /**
     * Goes through refreshViews, so a changed location still forces a reload. The views are
     * returned and not pushed.
     */
    public static RemoteViews buildWidgetViews(Context context) {
        return refreshViews(context);
    }

    /**
     * Only stores the state and returns it; nothing is redrawn until a later refresh.
     */
    public static UpdateState setLoadState(UpdateState state) {
        loadState = state;
        return loadState;
    }

    public static void pushViews(Context context, RemoteViews views) {
        updateWidget(context, views);
    }

    public static void loadWeather(Context context, String location) {
        fetchWeather(context, location);
    }

    /**
     * Drawing is handed to WidgetUpdateService instead of being done here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdateService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {

    }

    /**
     * Called when the first instance is placed; starts the update service and the periodic
     * scheduler.
     */
    @Override
    public void onEnabled(Context context) {
        WidgetUpdateService.start(context);
        UpdateScheduler.start(context);
    }

    /**
     * Called when the last instance is removed; frees the shared bitmap and stops the scheduler.
     */
    @Override
    public void onDisabled(Context context) {
        releaseBitmaps();
        UpdateScheduler.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * forceReload goes straight to createViews. This skips the location comparison in
     * refreshViews, so lastLocation is not updated on this path.
     */
    public static void refreshWithBattery(Context context, boolean forceReload, int battery) {

        batteryLevel = battery;
        RemoteViews views = createViews(context, forceReload);
        updateWidget(context, views);
    }

    /**
     * Unlike refreshWithBattery, whether to reload is decided by the location check in
     * refreshViews.
     */
    public static void updateBatteryLevel(Context context, int battery) {
        batteryLevel = battery;
        updateWidget(context, refreshViews(context));
    }

    public static void refresh(Context context) {
        updateWidget(context, refreshViews(context));
    }

    /**
     * The canvas is dropped too, because it draws into the bitmap being recycled; drawWidgetBitmap
     * creates both again lazily.
     */
    static private void releaseBitmaps() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }

        if (widgetCanvas != null) {
            widgetCanvas = null;
        }
    }

    /**
     * updateTimeFormat must run before drawing, because it gives DateTimeHelper its patterns and
     * context before drawWidget reads the hour and minute. It may also start requestWeather, which
     * sets LOADDING, so the frame drawn next shows the loading text.
     */
    private static RemoteViews createViews(Context context, boolean forceReload) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        updateTimeFormat(context, forceReload);
        views.setImageViewBitmap(R.id.widget, drawWidgetBitmap(context));

        if (!pendingIntentReady) {
            clockIntent = ClockIntentHelper.getClockIntent(context);
            pendingIntentReady = true;
        }

        if (clockIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock, clockIntent);
        }

        views.setOnClickPendingIntent(R.id.widget_weather, createClickIntent(context));

        return views;
    }

    /**
     * Example: lastLocation "" and a selected id "123" differ, so the id is stored and the reload
     * is forced. On the next call the ids are equal, so there is no reload. If both are empty, the
     * check is skipped and there is no reload.
     */
    private static RemoteViews refreshViews(Context context) {
        String location = LocationHelper.getSavedLocation(context.getContentResolver());
        String selectedLocation = WeatherLocationPreference.getLocationId(location);

        // A changed location forces a new weather request
        if (!TextUtils.isEmpty(selectedLocation)
                || !TextUtils.isEmpty(lastLocation)) {
            if (lastLocation.equals(selectedLocation)) {
                return createViews(context, false);
            }
            lastLocation = selectedLocation;
            return createViews(context, true);
        }

        return createViews(context, false);
    }

    private static void updateTimeFormat(Context context, boolean forceReload) {

        // Follows the system setting: "HH" gives 0–23 hours, "hh" gives 1–12.
        if (DateFormat.is24HourFormat(context)) {
            DateTimeHelper.getInstance().setTimeFormat(
                    "HH",
                    "mm");
            use12HourFormat = false;
        } else {
            DateTimeHelper.getInstance().setTimeFormat(
                    "hh",
                    "mm");
            use12HourFormat = true;
        }
        DateTimeHelper.getInstance().setDateFormat("MMMM", "d", "yyyy");

        DateTimeHelper.getInstance().setContext(context);

        DateTimeHelper.getInstance().setDayFormat("EEEE");

        // Load the weather data and update UI
        if (WeatherManager.getInstance(context).getCurrentWeather() == null || forceReload) {
            if (forceReload || loadState == UpdateState.UNKOWN) {
                requestWeather(context);
            }
        }
    }

    /**
     * The reused bitmap is cleared to transparent first; without that, the hands and text of the
     * previous frame would stay under the new ones.
     */
    private static Bitmap drawWidgetBitmap(Context context) {
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(widgetWidth + padding * 2, widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (widgetCanvas == null) {
            widgetCanvas = new Canvas(widgetBitmap);
        }

        widgetBitmap.eraseColor(0);
        drawWidget(context);
        return widgetBitmap;
    }

    /**
     * Layers are painted bottom to top: background, first font layer, weather icon or status text,
     * battery gauge, second font layer, then the hands.
     */
    private static void drawWidget(Context context) {

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        Bitmap firstFontLayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font);
        Bitmap secondFontLayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font1);

        Bitmap hour = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_hour);
        Bitmap min = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_min);

        Matrix m = new Matrix();
        // A scale of 1 makes the createBitmap call below return an unscaled copy.
        m.postScale(1.0f, 1.0f);

        Bitmap background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        int width = background.getWidth();
        int height = background.getHeight();
        // Centres the background inside the widget area, offset by the padding. Example: a
        // 960-wide area and a 900-wide background give dx = padding + 30.
        int dx = padding + (widgetWidth - width) / 2;
        int dy = padding + (widgetHeight - height) / 2;

        // The centre of the background is the pivot both hands rotate around.
        int cx = background.getWidth() / 2 + dx;
        int cy = background.getHeight() / 2 + dy;

        int hourX = cx - hour.getWidth() / 2;
        // At zero degrees each hand image is horizontally centred and stands upright above the
        // pivot, its bottom edge 5 dp below the centre.
        int hourY = cy - hour.getHeight() + ScreenUtils.dpToPx(5.0f);
        int minX = cx - min.getWidth() / 2;
        int minY = cy - min.getHeight() + ScreenUtils.dpToPx(5.0f);

        widgetCanvas.drawBitmap(background, dx, dy, p);
        widgetCanvas
                .drawBitmap(firstFontLayer, dx + (width - firstFontLayer.getWidth()) / 2,
                        (dy + (height - firstFontLayer.getHeight()) / 2),
                        p);
        Bitmap icon = null;
        Rect r = new Rect();

        CurrentWeather w = WeatherManager.getInstance(context).getCurrentWeather();
        if (w != null) {
            // The icon is picked from the condition and weather id, then drawn 5% of the
            // background width in from its left edge and centred vertically.
            int iconId = WeatherIcons.getIconResource(
                    w.weather.currentCondition.getCondition(),
                    w.weather.currentCondition.getWeatherId());
            icon = BitmapFactory.decodeResource(context.getResources(), iconId);
            int iconWidth = icon.getWidth();
            int iconHeight = icon.getHeight();

            m = new Matrix();
            m.postScale(1.0f, 1.0f);
            // Creates the scaled bitmap with the scale matrix
            icon = Bitmap.createBitmap(icon, 0, 0, iconWidth, iconHeight, m,
                    true);
            int y1 = (dy + (background.getHeight() - icon.getHeight()) / 2);
            widgetCanvas
                    .drawBitmap(icon,
                            dx + (int) (background.getWidth() * 5 / 100f), y1,
                            p);

        } else {
            String loadingTitle = "";
            int y1 = 0;

            p.setTextAlign(Paint.Align.LEFT);

            p.setColor(context.getResources().getColor(R.color.time_font_color));
            p.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size1));
            // FAILED and UNKOWN show the no-data text, LOADDING the loading text, NOPROVIDER the
            // no-location text; SUCESSED with nothing cached draws an empty string.
            if (loadState == UpdateState.FAILED || loadState == UpdateState.UNKOWN) {
                loadingTitle = context.getResources().getString(R.string.weather_no_data_1);
            } else if (loadState == UpdateState.LOADDING) {
                loadingTitle = context.getResources().getString(R.string.text_loading);
            } else if (loadState == UpdateState.NOPROVIDER) {
                loadingTitle = context.getResources().getString(R.string.weather_no_location);
            }
            p.getTextBounds(loadingTitle, 0, loadingTitle.length(), r);
            // The text top sits at 40% of the background height; r.height() is added because
            // drawText takes the baseline as y.
            y1 = dy + (int) (background.getHeight() * 40 / 100f);
            widgetCanvas.drawText(loadingTitle,
                    dx + (int) (background.getWidth() * 6 / 100f), y1 + r.height(),
                    p);

        }

        // ************** battery
        drawBattery(context);
        // Drawn after the battery and weather layers, so it lies over them.
        widgetCanvas
                .drawBitmap(secondFontLayer, dx + (width - secondFontLayer.getWidth()) / 2,
                        (dy + (height - secondFontLayer.getHeight()) / 2),
                        p);
        
        String hour_s = "";
        String minute_s = "";

        DateTimeHelper calendar = DateTimeHelper.getInstance();
        // update() must come before the getters, or they would return the time of the previous
        // redraw.
        calendar.update();

        hour_s = calendar.getHour();
        minute_s = calendar.getMinute();
        calendar.getMonth();
        calendar.getDay();
        calendar.getYear();
        calendar.getDayOfWeek();

        Typeface t = FontLoader.getTypeface(
                context,
                context.getResources().getString(R.string.time_font_type));
        p.setTypeface(t);

        float min_angle = 0;
        float hr_angle = 0;

        // If either string is empty, the face is drawn without hands.
        if (!TextUtils.isEmpty(hour_s) && !TextUtils.isEmpty(minute_s)) {

            // 6 degrees per minute, for example 45 minutes gives 270.
            min_angle = (Integer.parseInt(minute_s) * 360 / 60);

            // Hours above 12 from the 24-hour format are folded onto the dial, and each minute
            // adds half a degree. Example 15:30: (3 * 360 / 12) + (30 * 30 / 60) = 90 + 15 = 105
            // degrees.
            if (Integer.parseInt(hour_s) > 12) {
                hr_angle = ((Integer.parseInt(hour_s) - 12) * 360 / 12)
                        + ((Integer.parseInt(minute_s) * 30) / 60);
            } else {
                hr_angle = (Integer.parseInt(hour_s) * 360 / 12)
                        + ((Integer.parseInt(minute_s) * 30) / 60);
            }

            drawRotated(widgetCanvas, hour, hourX, hourY, cx, cy, p, hr_angle);
            drawRotated(widgetCanvas, min, minX, minY, cx, cy, p, min_angle);
        }
    }

    /**
     * The background is decoded again only to get its size, so dx and dy match drawWidget. The
     * gauge is drawn 62% of the way across the background and centred vertically. It paints onto
     * widgetCanvas, so drawWidgetBitmap must have created that canvas first.
     */
    public static void drawBattery(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        Matrix m = new Matrix();
        m.postScale(1.0f, 1.0f);

        Bitmap background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        Bitmap baterry_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_20);
        Bitmap baterry_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_40);
        Bitmap baterry_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_60);
        Bitmap baterry_4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_80);

        baterry_1 = Bitmap.createBitmap(baterry_1, 0, 0, baterry_1.getWidth(), baterry_1.getHeight(), m, true);
        baterry_2 = Bitmap.createBitmap(baterry_2, 0, 0, baterry_2.getWidth(), baterry_2.getHeight(), m, true);
        baterry_3 = Bitmap.createBitmap(baterry_3, 0, 0, baterry_3.getWidth(), baterry_3.getHeight(), m, true);
        baterry_4 = Bitmap.createBitmap(baterry_4, 0, 0, baterry_4.getWidth(), baterry_4.getHeight(), m, true);

        int width = background.getWidth();
        int height = background.getHeight();
        int dx = padding + (widgetWidth - width) / 2;
        int dy = padding + (widgetHeight - height) / 2;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Each 20-point band of the battery level picks its own image. A level of 20 or below,
        // including negative values, shows the lowest one; above 60, up to full, the highest.
        if (batteryLevel <= 20)
            widgetCanvas.drawBitmap(baterry_1, dx + width * 62 / 100f,
                    (dy + (height - baterry_1.getHeight()) / 2), p);
        if (batteryLevel > 20 && batteryLevel <= 40)
            widgetCanvas.drawBitmap(baterry_2, dx + width * 62 / 100f,
                    (dy + (height - baterry_2.getHeight()) / 2), p);
        if (batteryLevel > 40 && batteryLevel <= 60)
            widgetCanvas.drawBitmap(baterry_3, dx + width * 62 / 100f,
                    (dy + (height - baterry_3.getHeight()) / 2), p);
        if (batteryLevel > 60)
            widgetCanvas.drawBitmap(baterry_4, dx + width * 62 / 100f,
                    (dy + (height - baterry_4.getHeight()) / 2), p);
    }

    /**
     * The guard stops a second request while one is in flight.
     */
    public static void requestWeather(Context context) {

        if (loadState == UpdateState.LOADDING) {
            return;
        }

        // LOADDING is set before refreshViews because that redraw goes through updateTimeFormat,
        // which may call requestWeather again; the guard above then returns at once instead of
        // recursing.
        loadState = UpdateState.LOADDING;
        refreshViews(context);

        String location = LocationHelper.getSavedLocation(context.getContentResolver());
        location = WeatherLocationPreference.getLocationId(location);

        // Without a saved location id, the device location is used: a city search by location
        // reports to CityLookupListener. Without a location provider the state becomes NOPROVIDER
        // and the widget is redrawn.
        if (TextUtils.isEmpty(location)) {
            location = LocationHelper.getLocationProvider(context);
            if (location == null) {
                loadState = UpdateState.NOPROVIDER;
                refreshViews(context);
                refresh(context);
                return;
            }
            WeatherClient wC = WeatherManager.getInstance(context).getClient();
            if (wC != null) {
                try {

                    wC.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CityLookupListener(context));
                } catch (LocationProviderNotFoundException | SecurityException e) {
                    loadState = UpdateState.FAILED;
                    updateWidget(context, refreshViews(context));
                    return;
                }
            } else {

                loadState = UpdateState.FAILED;
                updateWidget(context, refreshViews(context));
            }
        } else {
            // A saved location id goes straight to the weather query, without a city search.
            fetchWeather(context, location);
        }
    }

    /**
     * Sets the shared client to at most 3 results, 3 forecast days and imperial units, then sends
     * two asynchronous requests for the same location. CurrentWeatherListener and ForecastListener
     * receive the replies, so this method returns before any data arrives.
     */
    private static void fetchWeather(Context context, String location) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient wC = WeatherManager.getInstance(context).getClient();
        WeatherConfig wConfig = WeatherManager.getInstance(context).getConfig();
        wConfig.ApiKey = "YOUR_API_KEY";

        String tempUnitKey = context.getString(R.string.pref_key_temp_unit);
        String tempUnit = pref.getString(tempUnitKey, "F");

        wConfig.maxResult = 3;
        wConfig.numDays = 3;
        wConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

        wC.updateWeatherConfig(wConfig);

        WeatherRequest request = new WeatherRequest(location);

        wC.getCurrentCondition(request, new CurrentWeatherListener(context));
        wC.getForecastWeather(request, new ForecastListener(context));
    }

    /**
     * Addressing the provider's component name updates every placed instance with the same views.
     */
    private static void updateWidget(Context context, RemoteViews views) {
        ComponentName widget = new ComponentName(context, ClockWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    }

    /**
     * Tapping the weather area opens WeatherActivity.
     */
    private static PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Rotates the canvas around the pivot, draws the bitmap, then rotates back, all inside a
     * save/restore pair. A zero angle skips both rotations.
     */
    static void drawRotated(Canvas canvas, Bitmap bitmap, float dstX, float dstY, float pivotX,
            float pivotY, Paint p, float degrees) {

        widgetCanvas.save();
        if (degrees != 0) {
            canvas.rotate(degrees, pivotX, pivotY);
        }
        canvas.drawBitmap(bitmap, dstX, dstY, p);
        if (degrees != 0) {
            canvas.rotate(-degrees, pivotX, pivotY);
        }
        widgetCanvas.restore();
    }
}
