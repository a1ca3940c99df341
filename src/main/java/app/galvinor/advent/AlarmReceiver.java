package app.galvinor.advent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarms that AdventCode sets for December 1-25 and posts the new-advent
 * notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.generateNotification(context);
    }
}
