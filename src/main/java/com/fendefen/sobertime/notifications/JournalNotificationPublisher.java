/*
 * Handles the daily journal alarm: it checks AppDatabase for an entry dated today and, if there is
 * none, posts a reminder on the journal channel. Tapping the reminder opens MainActivity with the
 * prompt id chosen for today.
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
import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.helpers.PendingIntentHelper;

import java.time.ZonedDateTime;

/**
 * Receives the daily journal alarm and reminds the user to write, unless today's entry is
 * already written.
 */
public class JournalNotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The date comes from the device's default zone, so both the entry check and the choice of
        // prompt follow that zone.
        ZonedDateTime today = ZonedDateTime.now();
        AppDatabase db = new AppDatabase(context);
        if (db.hasJournalEntryFor(today)) {
            return;
        }

        Intent tap = new Intent(context, MainActivity.class);
        tap.putExtra(NotifyManager.NotificationRequestCode, NotifyManager.JournalRequestCode);
        tap.putExtra("promptId", db.getJournalPromptForDate(today));
        // Both the request code and the notification id are always JournalRequestCode. Each day's
        // reminder therefore replaces the one before, and FLAG_UPDATE_CURRENT swaps in the new
        // prompt id so the tap opens today's prompt.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotifyManager.JournalRequestCode, tap, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyManager.JournalChannelID)
                .setSmallIcon(R.drawable.ic_toolbar)
                .setContentTitle(context.getString(R.string.notificationJournalTitle))
                .setContentText(context.getString(R.string.notificationJournalSubtitle))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NotifyManager.JournalRequestCode, builder.build());
    }
}
