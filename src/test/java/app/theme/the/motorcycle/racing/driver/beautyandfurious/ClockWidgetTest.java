/*
 * Robolectric tests that drive the widget through WidgetHost the way a launcher and the system
 * would, with OpenWeatherMapStandIn serving weather, then check colours of the drawn bitmap at
 * known points. setUp clears the provider's and WeatherManager's statics by reflection, turns
 * every location provider off and sets the clock to 15:30 by shifting the default time zone. Each
 * test then places the widget, sends broadcasts or fires the alarm, and samples pixels. Hands are
 * checked by sampling one point on the line from the centre at the expected angle.
 */
package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.provider.AlarmClock;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.the.motorcycle.racing.driver.beautyandfurious.ClockWidgetProvider.UpdateState;
import app.theme.weather.pref.WeatherLocationPreference;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

import util.WeatherIcons;
import util.WeatherManager;
import weatherservice.OpenWeatherMapStandIn;

/** Colours and places are the placeholders' on a 1080 px wide screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetTest {

    /**
     * CX, CY is the point onHand measures hand angles from. RAIN and CLEAR are the colours
     * expected at the weather spot (132, CY) for the two saved cities.
     */
    static final int CX = 504, CY = 249, BACKGROUND = 0xff263238, RAIN = 0xff29b6f6, CLEAR = 0xffffd600;

    private final WidgetHost host = new WidgetHost();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own server and proxy
     * port.
     */
    private OpenWeatherMapStandIn weatherService;

    /** The app's statics outlive a test in Robolectric's shared class loader. */
    @Before
    public void setUp() throws Exception {
        // widgetBitmap, widgetCanvas, pendingIntentReady and lastLocation go back to null, false
        // and empty. Dropping the WeatherManager instance makes the next getInstance build a new
        // client.
        WidgetHost.field(ClockWidgetProvider.class, "widgetBitmap").set(null, null);
        WidgetHost.field(ClockWidgetProvider.class, "widgetCanvas").set(null, null);
        WidgetHost.field(ClockWidgetProvider.class, "pendingIntentReady").set(null, false);
        WidgetHost.field(ClockWidgetProvider.class, "lastLocation").set(null, "");
        WidgetHost.field(WeatherManager.class, "instance").set(null, null);
        ClockWidgetProvider.setLoadState(UpdateState.UNKOWN);
        // With every provider off, a widget with no saved location has nothing to locate from;
        // noProviderAndUnknownCityShowTheirTexts relies on this.
        for (String provider : new String[] {"gps", "network", "passive"}) {
            locations.setProviderEnabled(provider, false);
        }
        weatherService = new OpenWeatherMapStandIn();
        // 15:30 puts the hour hand at 3.5 × 30 = 105° and the minute hand at 30 × 6 = 180°, the
        // angles the first test checks.
        setTime(15, 30);
    }

    @After
    public void tearDown() {
        weatherService.stop();
    }

    @Test
    public void placedWidgetShowsTheClockFaceAndNoClockAppHandler() {
        ShadowSettings.set24HourTimeFormat(false);
        host.place();
        assertEquals(BACKGROUND, pixel(30, 30));
        assertEquals(0xffcfd8dc, pixel(CX - 60, CY));
        assertEquals(0xffffc107, pixel(CX + 6, CY - 7));
        assertHands(105, 180);
        // No activity for ACTION_SHOW_ALARMS is registered in this test, and the clock view is
        // expected to have no click listener.
        assertFalse(host.view(R.id.widget_clock).hasOnClickListeners());
        // At 00:20 the hour hand has gone 20 of 720 minutes round the dial, 10°, and the minute
        // hand 20 × 6 = 120°.
        setTime(0, 20);
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        assertHands(10, 120);
    }

    @Test
    public void redrawsEachMinuteAndReloadsWeatherOnTheAlarm() throws Exception {
        ShadowSettings.set24HourTimeFormat(true);
        // After ENABLED and placing, the half-hour alarm read below is expected to exist, and
        // after DISABLED to be gone.
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(host.app, ClockWidgetProvider.class));
        host.place();
        setTime(15, 45);
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        // 15:45 gives an hour angle of 3.75 × 30 = 112.5°, sampled at 112, and a minute angle of
        // 45 × 6 = 270°.
        assertHands(112, 270);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        // The location is saved only now, so the CLEAR colour can only come from the reload the
        // alarm's service start asks for.
        host.saveLocation("3169070|Rome");
        alarm.operation.send();
        host.runServices();
        assertEquals(CLEAR, pixel(132, CY));

        // DISABLED is expected to cancel the alarm and release the bitmap.
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(host.app, ClockWidgetProvider.class));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(WidgetHost.field(ClockWidgetProvider.class, "widgetBitmap").get(null));
    }

    @Test
    public void batteryBroadcastDrawsTheBandOfItsPercentAndBandsEndAtTheirEdges() {
        host.place();
        // Level 100 of scale 200 reaches the service's receiver as 50%, whose band colour is
        // checked next.
        host.send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("scale", 200));
        assertEquals(0xffc0ca33, pixel(700, CY));
        // Each pair is a percent and its expected colour: 20 and 21 sit on either side of the
        // first edge, and -5 and 100 lie below the range and at its top.
        int[][] bands = {{-5, 0xffe53935}, {20, 0xffe53935}, {21, 0xfffb8c00}, {80, 0xff43a047}, {100, 0xff43a047}};
        for (int[] band : bands) {
            ClockWidgetProvider.updateBatteryLevel(host.app, band[0]);
            assertEquals(band[1], pixel(700, CY));
        }
    }

    @Test
    public void tapsOpenTheClockAppAndTheWeatherScreen() {
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "Alarms";
        // Registers one activity for ACTION_SHOW_ALARMS so that the clock view gets a tap target.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        host.place();
        host.view(R.id.widget_clock).performClick();
        // getNextStartedActivity removes the record it returns, so the next call sees only the
        // weather tap.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(host.app).getNextStartedActivity().getAction());
        host.view(R.id.widget_weather).performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLocationShowsItsWeatherAndFollowsAChange() {
        host.saveLocation("2643743|London");
        host.place();
        assertEquals(RAIN, pixel(132, CY));
        // Three days is the lesser of the count the client requests and the days
        // OpenWeatherMapStandIn holds for that id; it shows that the forecast listener ran as
        // well.
        assertEquals(3, WeatherManager.getInstance(host.app).getForecast().getForecast().size());
        // An id with no name after it is enough, and the change must be picked up on the next
        // minute tick.
        host.saveLocation("3169070");
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(CLEAR, pixel(132, CY));
    }

    @Test
    public void deviceLocationFindsTheNearestCity() {
        // No location is saved here, so the weather must come through the city search at these GPS
        // coordinates.
        host.locate(59.9, 10.7);
        host.place();
        assertEquals(0xffe1f5fe, pixel(132, CY));
    }

    @Test
    public void noProviderAndUnknownCityShowTheirTexts() throws Exception {
        host.place();
        // Every provider is off and nothing is saved, so the state is NOPROVIDER.
        assertEquals(UpdateState.NOPROVIDER, host.loadState());
        // OpenWeatherMapStandIn answers 404 for an id missing from its table. The client reports
        // that as an error, FAILED follows, and the weather spot stays background.
        host.saveLocation("1|Nowhere");
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(UpdateState.FAILED, host.loadState());
        assertEquals(BACKGROUND, pixel(132, CY));
    }

    @Test
    public void weatherScreenShowsHeldWeatherOrNoData() {
        // Nothing has been stored yet, so only the no-data string shows.
        assertEquals("No data", openWeatherScreen());
        host.saveLocation("2643743|London");
        host.place();
        String text = openWeatherScreen();
        // Only the start and the end are checked, because the forecast dates between them depend
        // on the day the test runs.
        assertTrue(text, text.startsWith("London\nlight rain  53°F\n"));
        assertTrue(text, text.endsWith("46 / 52°F  moderate rain"));
    }

    @Test
    public void iconGroupsAndLocationIds() {
        int[][] icons = {{200, R.drawable.weather_storm}, {311, R.drawable.weather_rain}, {502, R.drawable.weather_rain},
                {611, R.drawable.weather_snow}, {741, R.drawable.weather_mist}, {800, R.drawable.weather_clear},
                {803, R.drawable.weather_clouds}};
        for (int[] icon : icons) {
            // An empty name never matches, so the id alone picks the group: 311/100 = 3 and
            // 502/100 = 5 both give rain, and 803 is in group 8 but is not 800, so it gives
            // clouds.
            assertEquals(icon[1], WeatherIcons.getIconResource("", icon[0]));
        }
        // With id 0 the name sets the id, ignoring case: "snow" gives 600, which gives snow.
        // "Tornado" is not in the list, so 0/100 = 0 falls to the default, clouds.
        assertEquals(R.drawable.weather_snow, WeatherIcons.getIconResource("snow", 0));
        assertEquals(R.drawable.weather_clouds, WeatherIcons.getIconResource("Tornado", 0));
        // A value without '|' is its own id, and null counts as empty.
        assertEquals("3169070", WeatherLocationPreference.getLocationId("3169070|Rome"));
        assertEquals("1", WeatherLocationPreference.getLocationId("1"));
        assertEquals("", WeatherLocationPreference.getLocationId(null));
    }

    /** The device's time zone is set so that its clock shows that time now. */
    private static void setTime(int hour, int minute) {
        // The offset is the wanted time since midnight minus UTC's current time of day, kept under
        // one day by the outer %. For 00:20 at 10:00 UTC: 1,200,000 − 36,000,000 = −34,800,000 ms,
        // a −9:40 zone.
        long day = 86400000L, sinceMidnight = hour * 3600000L + minute * 60000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((sinceMidnight - System.currentTimeMillis() % day) % day), "T"));
    }

    private String openWeatherScreen() {
        // setup() takes the activity through creation, so onCreate has set its TextView as the
        // content frame's only child.
        ViewGroup content = Robolectric.buildActivity(WeatherActivity.class).setup().get().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private void assertHands(double hourAngle, double minuteAngle) {
        // The hour hand is sampled 80 px from the centre and the minute hand 120 px.
        assertEquals(0xff1e88e5, onHand(hourAngle, 80));
        assertEquals(0xffd81b60, onHand(minuteAngle, 120));
    }

    private int onHand(double degrees, int radius) {
        double angle = Math.toRadians(degrees);
        // Angles run clockwise from 12: x grows with sin and y shrinks with cos, because screen y
        // points down. For example, 90° at radius 120 gives (CX + 120, CY).
        return pixel(CX + (int) Math.round(radius * Math.sin(angle)), CY - (int) Math.round(radius * Math.cos(angle)));
    }

    private int pixel(int x, int y) {
        return host.bitmap().getPixel(x, y);
    }
}
