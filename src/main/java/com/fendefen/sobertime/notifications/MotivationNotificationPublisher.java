/*
 * Handles the daily quote alarm: it picks one of the quote strings by the day of the year and
 * posts it as an expandable notification on the quote channel. Tapping it opens MainActivity with
 * today's date.
 */
package com.fendefen.sobertime.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fendefen.sobertime.MainActivity;
import com.fendefen.sobertime.R;
import com.fendefen.sobertime.helpers.PendingIntentHelper;

import java.time.ZonedDateTime;

/**
 * Receives the daily quote alarm and posts the day's quote.
 */
public class MotivationNotificationPublisher extends BroadcastReceiver {

    /**
     * The index is the day of the year modulo 10. For example, day 45 gives 45 % 10 = 5, so
     * quote5, and day 10 gives quote0. At the turn of the year the cycle jumps: day 365 gives
     * quote5 and day 1 gives quote1.
     */
    private static final int[] quotes = {
            R.string.quote0, R.string.quote1, R.string.quote2, R.string.quote3, R.string.quote4,
            R.string.quote5, R.string.quote6, R.string.quote7, R.string.quote8, R.string.quote9
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        ZonedDateTime today = ZonedDateTime.now();
        // One quote a day, in turn, so the app can show the same one for the date it is given.
        String quote = context.getString(quotes[today.getDayOfYear() % quotes.length]);

        Intent tap = new Intent(context, MainActivity.class);
        tap.putExtra(NotifyManager.NotificationRequestCode, NotifyManager.MotivationRequestCode);
        // The same unpadded "year;month;day" form as the goal alarms' dates.
        tap.putExtra("dueDate", today.getYear() + ";" + today.getMonthValue() + ";" + today.getDayOfMonth());
        // The request code is fixed, so FLAG_UPDATE_CURRENT replaces the dueDate extra in the same
        // PendingIntent each day.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotifyManager.MotivationRequestCode, tap, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyManager.MotivationChannelID)
                .setSmallIcon(R.drawable.ic_toolbar)
                .setContentTitle(context.getString(R.string.notificationQuoteTitle))
                .setContentText(quote)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(quote))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A fixed notification id means each day's quote replaces the previous day's notification.
        NotificationManagerCompat.from(context).notify(NotifyManager.MotivationRequestCode, builder.build());
    }
}
