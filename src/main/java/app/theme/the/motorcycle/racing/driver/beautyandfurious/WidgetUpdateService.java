/*
 * A started service whose onCreate registers one receiver for the minute tick and battery changes,
 * and whose onDestroy removes it, so both redraw paths work only while the service lives. Each
 * start, whether from start(), requestUpdate() or UpdateScheduler's alarm carrying EXTRA_RELOAD,
 * redraws through ClockWidgetProvider.refreshWithBattery.
 */
package app.theme.the.motorcycle.racing.driver.beautyandfurious;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/** Redraws the widget on each start, minute tick and battery change. */
public class WidgetUpdateService extends Service {

    /** UpdateScheduler's start: reload the weather. */
    public static final String EXTRA_RELOAD = "reload";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Missing extras count as level 0 of scale 100. Multiplying before dividing keeps
                // integer precision: level 100 of scale 200 gives 10000 / 200 = 50.
                ClockWidgetProvider.updateBatteryLevel(context, level * 100 / scale);
            } else {
                // The filter holds only two actions, so anything else here is the minute tick.
                ClockWidgetProvider.refresh(context);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    public static void requestUpdate(Context context) {
        start(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a sticky service with a null intent; that case counts as no
        // reload.
        boolean reload = intent != null && intent.getBooleanExtra(EXTRA_RELOAD, false);
        ClockWidgetProvider.refreshWithBattery(this, reload, ClockWidgetProvider.batteryLevel);
        // START_STICKY has the system recreate the service after a kill, and onCreate then
        // registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
