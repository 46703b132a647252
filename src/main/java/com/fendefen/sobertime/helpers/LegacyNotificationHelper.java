package com.fendefen.sobertime.helpers;

import android.app.Activity;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.fendefen.sobertime.notifications.NotifyManager;

import java.util.Arrays;
import java.util.List;

/**
 * Clears what the older app left in the notification shade.
 */
public class LegacyNotificationHelper {

    /**
     * Cancels every shown notification that is not on one of the current channels (the goal,
     * quote, journal, community and status channels and the widget service's), including those
     * posted without a channel.
     */
    public void cancelLegacyNotifications(Activity activity) {
        List<String> currentChannels = Arrays.asList(NotifyManager.GoalChannelID, NotifyManager.MotivationChannelID,
                NotifyManager.JournalChannelID, NotifyManager.CommunityChannelID, NotifyManager.StatusChannelID, "76498");
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            if (!currentChannels.contains(shown.getNotification().getChannelId())) {
                notificationManager.cancel(shown.getTag(), shown.getId());
            }
        }
    }
}
