/*
 * Builds and posts the app's "New Advent!" notification from any Context. The notification carries
 * the app icon as a big picture, the default notification sound and a tap action that opens
 * MainScreen with its parent back stack. On Android 8.0 and later it first registers the "chan_01"
 * channel the builder points at, because those versions do not show a notification on an
 * unregistered channel.
 */
package app.galvinor.advent;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import java.util.Date;

public class Utils {
    public static NotificationManager mManager;

    //Posts a notification telling the user a new advent is available
    public static void generateNotification(Context context) {
        android.support.v7.app.NotificationCompat.Builder mBuilder =
                new android.support.v7.app.NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.app_icon);
        mBuilder.setContentTitle("New Advent!");
        mBuilder.setContentText("You Have A New Advent To View!");
        mBuilder.setTicker("Tap To View...");
        // The same id goes to the builder here and to the channel created below; the two must
        // match.
        String chanId = "chan_01";
        mBuilder.setChannelId(chanId);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_icon);

        android.support.v4.app.NotificationCompat.BigPictureStyle bs = new android.support.v4.app.NotificationCompat.BigPictureStyle()
                .bigPicture(icon);
        bs.setSummaryText("New Advent!");
        mBuilder.setStyle(bs);
        Intent notificationIntent = new Intent(context, MainScreen.class);
        // The builder adds any parent activities declared for MainScreen in the manifest, so Back
        // after a tap walks through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainScreen.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post and
        // updates it in place.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(notificationPendingIntent);

        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists is allowed and leaves its importance unchanged,
        // so this can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(chanId,
                    "Advent Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(androidChannel);
        }

        // The id is the current time in whole seconds, reduced below Integer.MAX_VALUE so the int
        // cast cannot overflow; for example, 5,000,999 ms gives id 5000. Posts made in different
        // seconds appear as separate notifications, while two posts in the same second share an id
        // and the later one replaces the earlier.
        mNotificationManager.notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), mBuilder.build());
    }
}
