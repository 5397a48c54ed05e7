/*
 * Sets and cancels one repeating alarm that starts WidgetUpdateService with EXTRA_RELOAD. stop()
 * can cancel what start() set because both build an equal PendingIntent: same service and request
 * code 0. PendingIntent equality ignores extras.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.the.motorcycle.racing.driver.beautyandfurious.WidgetUpdateService;

/** A repeating alarm that starts WidgetUpdateService to reload the weather every half hour. */
public class UpdateScheduler {

    /**
     * ELAPSED_REALTIME does not wake a sleeping device, and the first firing comes half an hour
     * after this call, not at once.
     */
    public static void start(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, reloadIntent(context));
    }

    public static void stop(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(reloadIntent(context));
    }

    private static PendingIntent reloadIntent(Context context) {
        Intent intent = new Intent(context, WidgetUpdateService.class)
                .putExtra(WidgetUpdateService.EXTRA_RELOAD, true);
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
