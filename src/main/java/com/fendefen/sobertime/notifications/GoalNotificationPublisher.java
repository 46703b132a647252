/*
 * Handles a goal's alarm: it reads the goal and addiction ids from the alarm intent, loads that
 * addiction and its goals from AppDatabase, and looks for the goal among them. On a match it posts
 * one notification on the goal channel, and tapping it opens MainActivity.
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
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;

import java.util.List;

/**
 * Receives a goal's alarm and tells the user the goal is reached. An alarm for an addiction or
 * goal that is no longer in unified.db posts nothing.
 */
public class GoalNotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm intent names the addiction under "adcID", while the tap intent below uses
        // "adcId", so the two keys are spelled differently.
        String goalId = intent.getStringExtra("id");
        String addictionId = intent.getStringExtra("adcID");

        AppDatabase db = new AppDatabase(context);
        Addiction addiction = db.getAddictionById(addictionId);
        List<Goal> goals = db.getGoalsForAddiction(addictionId);
        if (addiction == null || goals == null) {
            return;
        }

        for (Goal goal : goals) {
            // If the goal id is not among the addiction's goals, the loop ends without posting
            // anything.
            if (goal.id.equals(goalId)) {
                // The tap opens the app with the keys NativeNotificationsChannel reads.
                Intent tap = new Intent(context, MainActivity.class);
                tap.putExtra(NotifyManager.NotificationRequestCode, NotifyManager.GoalRequestCode);
                tap.putExtra("id", goal.id);
                tap.putExtra("adcId", addiction.id);
                // The due date is passed on as the alarm carried it, and is null if the alarm had
                // none.
                tap.putExtra("dueDate", intent.getStringExtra("dueDate"));
                // Each goal gets its own notification id and request code. For example, a goal
                // with incrementalId 7 uses GoalRequestCode + 7. A repeated alarm for the same
                // goal replaces its notification instead of adding another, and
                // FLAG_UPDATE_CURRENT puts the new extras into the existing PendingIntent.
                int notificationId = NotifyManager.GoalRequestCode + goal.incrementalId;
                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, tap, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyManager.GoalChannelID)
                        .setSmallIcon(R.drawable.ic_toolbar)
                        .setContentTitle(context.getString(R.string.notificationGoalTitle))
                        .setContentText(addiction.name + ": " + goal.name)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
                NotificationManagerCompat.from(context).notify(notificationId, builder.build());
                // The first matching goal ends the search, so each alarm posts at most one
                // notification.
                return;
            }
        }
    }
}
