package com.fendefen.sobertime.channels;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.fendefen.sobertime.helpers.LegacyNotificationHelper;
import com.fendefen.sobertime.notifications.NotificationService;
import com.fendefen.sobertime.notifications.NotifyManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Routes Flutter method-channel calls by name to the notification helpers. A name not matched
 * below gets no reply of any kind from this method.
 */
public class NativeNotificationsChannel {
    /**
     * Shared by every instance. Stays null until a matching notification intent is loaded, so
     * getData can answer null; clearData sets it to an empty string instead.
     */
    public static String notificationData;

    /**
     * Returns the same result object it was given, after replying on it when the method name
     * matched.
     */
    public MethodChannel.Result process(android.app.Activity activity, MethodChannel.Result result, MethodCall call) {

        if (call.method.equals("permissionStatus")) {

            // Parameter free permission: Is permission granted?
            result.success(NotificationManagerCompat.from(activity).areNotificationsEnabled() ? "authorized":"denied");
        } else if (call.method.equals("requiresAndroidRuntimePermission")) {

            // Parameter free permission: Is android runtime permission required?
            final boolean needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            // POST_NOTIFICATIONS is a runtime permission only from API 33; earlier versions need
            // no runtime request.
            result.success(needsRuntimePermission);

        } else if (call.method.equals("requestPermission")) {

            // Parameter free permission: Request permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // This only asks. The user's choice arrives later through the activity's
                // permission callback with this request code.
                activity.requestPermissions(new String[]{
                        Manifest.permission.POST_NOTIFICATIONS},
                    NotifyManager.permissionRequestCode);
            }
            // True means the request was made, or was not needed below API 33. It does not mean
            // permission was granted.
            result.success(true);

        } else if (call.method.equals("clearLegacyNotifications")) {

            // Cancel legacy notifications
            new LegacyNotificationHelper().cancelLegacyNotifications(activity);
            result.success(true);

        } else if (call.method.equals("init")) {

            // Parameter free: Create channels and start status service
            new NotifyManager(activity).createChannels();
            // Channels are created before the service starts because, from API 26, a notification
            // posted to a missing channel is not shown.
            NotificationService.startService(activity);
            result.success(true);

        } else if (call.method.equals("deleteChannels")) {

            // Parameter free: Delete channels
            new NotifyManager(activity).deleteChannels();
            result.success(true);

        } else if (call.method.equals("goalsCancel")) {

            // Parameter free: Cancel scheduled goal notifications
            new NotifyManager(activity).cancelGoalNotifications();
            result.success(true);

        } else if (call.method.equals("goalsCancelForAddiction")) {

            // Parameter required: Cancel scheduled goal notifications for an addiction
            final String adcId = call.argument("adcId");
            // call.argument gives null when adcId is absent, and that null is passed straight on.
            new NotifyManager(activity).cancelGoalNotificationsForAddiction(adcId);
            result.success(true);

        } else if (call.method.equals("goalsSchedule")) {

            // Parameter free: Schedule or reschedule goal notifications
            new NotifyManager(activity).scheduleGoalNotifications();
            result.success(true);

        } else if (call.method.equals("goalsScheduleForAddiction")) {

            // Parameter required: Schedule or reschedule goal notifications for an addiction
            final String adcId = call.argument("adcId");
            new NotifyManager(activity).scheduleGoalNotificationsForAddiction(adcId);
            result.success(true);

        } else if (call.method.equals("quoteCancel")) {

            // Parameter free: Cancel scheduled motivation notification
            new NotifyManager(activity).cancelMotivationNotification();
            result.success(true);

        } else if (call.method.equals("quoteSchedule")) {

            // Parameter free: Schedule motivation notification
            new NotifyManager(activity).scheduleMotivationNotification();
            result.success(true);

        } else if (call.method.equals("journalCancel")) {

            // Parameter free: Cancel scheduled journal notification
            new NotifyManager(activity).cancelJournalNotification();
            result.success(true);

        } else if (call.method.equals("journalSchedule")) {

            // Parameter free: Schedule journal notification
            new NotifyManager(activity).scheduleJournalNotification();
            result.success(true);

        } else if (call.method.equals("getData")) {

            // Parameter free: Get the Notification data, if left by a notification
            result.success(notificationData);

        } else if (call.method.equals("clearData")) {

            // Parameter free: Clear the Notification data, if left by a notification
            notificationData = "";
            // Cleared to an empty string, not null, so getData after clearData differs from
            // getData before any notification.
            result.success(true);

        } else if (call.method.equals("hasNotificationChannels")) {

            // Parameter free: Does this Android version use Notification Channels (Android O and later)?
            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        } else if (call.method.equals("goalsChannelEnabled")) {

            // Parameter free: Is the goals channel enabled?
            result.success(new NotifyManager(activity).isChannelEnabled(activity, NotifyManager.GoalChannelID));

        } else if (call.method.equals("quotesChannelEnabled")) {

            // Parameter free: Is the quotes channel enabled?
            result.success(new NotifyManager(activity).isChannelEnabled(activity, NotifyManager.MotivationChannelID));

        } else if (call.method.equals("journalChannelEnabled")) {

            // Parameter free: Is the journal channel enabled?
            result.success(new NotifyManager(activity).isChannelEnabled(activity, NotifyManager.JournalChannelID));

        } else if (call.method.equals("statusChannelEnabled")) {

            // Parameter free: Is the status channel enabled?
            result.success(new NotifyManager(activity).isChannelEnabled(activity, NotifyManager.StatusChannelID));

        } else if (call.method.equals("openNotificationSettings")) {

            // Parameter free: Open the notifications settings
            new NotifyManager(activity).openNotificationSettings(activity);
            result.success(true);

        } else if (call.method.equals("startStatusNotification")) {

            // Parameter free: Start the status service
            NotificationService.startService(activity);
            result.success(true);

        } else if (call.method.equals("stopStatusNotification")) {

            // Parameter free: Stop the status service
            NotificationService.stopService(activity);
            result.success(true);

        }

        return result;
    }

    /**
     * Call with the launching or new intent. Only intents whose extras hold
     * NotifyManager.NotificationRequestCode are read. Any other intent, or an unknown code, leaves
     * notificationData as it was.
     */
    public static void loadNotificationData(Intent intent) {
        Bundle extras = intent.getExtras();

        // Only care if this is from a notification that we created
        if (extras != null && extras.containsKey(NotifyManager.NotificationRequestCode)) {

            final int requestCode = extras.getInt(NotifyManager.NotificationRequestCode);
            // Formats read by Flutter are "journal:" plus the promptId or nothing, "quote:" plus
            // dueDate, and "goal:id;adcId". For example, id g1 with adcId a7 gives "goal:g1;a7". A
            // missing dueDate, id or adcId is appended as the text "null".
            if (requestCode == NotifyManager.JournalRequestCode) {
                // Store journal with prompt ID for use in Flutter app
                notificationData = "journal:" + (extras.containsKey("promptId") ? extras.getString("promptId") : "");
            } else if ( requestCode == NotifyManager.MotivationRequestCode) {
                // Store quotes with date for use in Flutter app
                notificationData = "quote:" + extras.getString("dueDate");
            } else if (requestCode == NotifyManager.GoalRequestCode) {
                // Store goal with addiction ID for use in Flutter app
                notificationData = "goal:" + extras.getString("id")+ ";" + extras.getString("adcId");
            }
        }

    }

}
