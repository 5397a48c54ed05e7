package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class ClockIntentHelper {

    /** Opens the device's clock app, or null when no installed app shows the alarms. */
    public static PendingIntent getClockIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // With no handler, null is returned, and the first test then expects no click listener on
        // the clock.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
