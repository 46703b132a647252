/*
 * Schedules and cancels the app's reminder alarms and manages its notification channels. Goal
 * reminders are one-shot alarms built from the database's addictions and their goals, each sending
 * a broadcast to GoalNotificationPublisher at the goal's due date. Daily quote and journal
 * reminders are inexact repeating alarms at times read from default shared preferences, each sent
 * to its own publisher class. Scheduling and cancelling both rebuild the PendingIntent through the
 * same private factory methods, so an alarm can be cancelled only while the factory still yields
 * the same request code and receiver class. Alarm and channel calls sit in empty catch blocks, so
 * their failures are dropped without notice.
 */
package com.fendefen.sobertime.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

import com.fendefen.sobertime.R;
import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.helpers.AddictionHelper;
import com.fendefen.sobertime.helpers.PendingIntentHelper;
import com.fendefen.sobertime.helpers.StringHelper;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;

public class NotifyManager {

    public static int statusNotificationId = 76499;
    /**
     * Channel IDs are the keys the OS stores channels under; changing one makes createChannels
     * register a new channel and leaves the channel under the old ID in place.
     */
    public static String StatusChannelID = "76701";

    public static String GoalChannelID = "76598";
    public static String MotivationChannelID = "76599";
    public static String JournalChannelID = "16518";
    public static String CommunityChannelID = "76600";


    /**
     * Base request codes for the alarm PendingIntents; each goal's code is goalNotificationID plus
     * that goal's incrementalId.
     */
    private final int motivationNotificationID = 14148;
    private final int goalNotificationID = 24148;


    /**
     * Used as an Intent extra key, not as a request code: goal intents store GoalRequestCode under
     * this key.
     */
    public static String NotificationRequestCode = "998821";
    public static int GoalRequestCode = 99883;
    public static int MotivationRequestCode = 99884;
    public static int JournalRequestCode = 99885;
    public static int CommunityRequestCode = 99886;

    private Context context;
    public static int permissionRequestCode = 9000;

    /**
     * The stored context serves the scheduling and channel methods; isChannelEnabled and
     * openNotificationSettings use their own context argument instead.
     */
    public NotifyManager(Context context) {
        this.context = context;

    }

    /**
     * On O and later the answer is per channel: false when no channel with that ID exists or the
     * user set it to IMPORTANCE_NONE. Below O there are no channels, so channelId is ignored and
     * the app-wide notification switch is returned.
     */
    public boolean isChannelEnabled(Context context, String channelId) {
        boolean isEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            isEnabled = channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            isEnabled = manager.areNotificationsEnabled();
        }

        return isEnabled;
    }

    /**
     * On O and later this opens the app's notification page, picked by package through
     * EXTRA_APP_PACKAGE. Older versions have no such page, so it opens the app details screen from
     * a URI of the form "package:" plus the package name.
     */
    public void openNotificationSettings(Context context) {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
        }

        context.startActivity(intent);
    }

    /**
     * Builds five channels, all at IMPORTANCE_HIGH, with names and descriptions taken from string
     * resources. The locals name, description, channelId and importance are reused, so each block
     * must set all of them before its own constructor call.
     */
    public void createChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StringHelper stringHelper = new StringHelper(context);
            String name = "";
            String description = "";
            String channelId = "";
            NotificationChannel goalChannel;

            channelId = GoalChannelID;
            name = stringHelper.GetString(R.string.notificationGoalChannelName);
            description = stringHelper.GetString(R.string.notificationGoalChannelDescription);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            goalChannel = new NotificationChannel(channelId, name, importance);
            goalChannel.setDescription(description);

            channelId = MotivationChannelID;
            name = stringHelper.GetString(R.string.notificationQuoteChannelName);
            description = stringHelper.GetString(R.string.notificationQuoteChannelDescription);
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel motivationChannel = new NotificationChannel(channelId, name, importance);
            motivationChannel.setDescription(description);

            channelId = JournalChannelID;
            name = stringHelper.GetString(R.string.notificationJournalChannelName);
            description = stringHelper.GetString(R.string.notificationJournalChannelDescription);
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel journalChannel = new NotificationChannel(channelId, name, importance);
            journalChannel.setDescription(description);

            channelId = CommunityChannelID;
            name = stringHelper.GetString(R.string.notificationCommunityChannelName);
            description = stringHelper.GetString(R.string.notificationCommunityChannelDescription);
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel communityChannel = new NotificationChannel(channelId, name, importance);
            communityChannel.setDescription(description);


            channelId = StatusChannelID;
            name = stringHelper.GetString(R.string.notificationStatusChannelName);
            description = stringHelper.GetString(R.string.notificationStatusChannelDescription);
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel statusChannel = new NotificationChannel(channelId, name, importance);
            statusChannel.setDescription(description);

            // Channels are registered in this order; an exception from one call skips those after
            // it and is not reported. Creating a channel whose ID already exists does not reset an
            // importance the user changed, so repeated calls are allowed.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationManager.createNotificationChannel(goalChannel);
                notificationManager.createNotificationChannel(motivationChannel);
                notificationManager.createNotificationChannel(journalChannel);
                notificationManager.createNotificationChannel(communityChannel);
                notificationManager.createNotificationChannel(statusChannel);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Removes only the journal, goal and motivation channels; the community and status channels
     * stay registered.
     */
    public void deleteChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationManager.deleteNotificationChannel(JournalChannelID);
                notificationManager.deleteNotificationChannel(GoalChannelID);
                notificationManager.deleteNotificationChannel(MotivationChannelID);
            } catch (Exception ex) {
            }
        }
    }




    /**
     * For every addiction and each of its goals, asks AddictionHelper for the due date and sets
     * one wake-up alarm per goal that is still ahead. Goals already due get no alarm.
     */
    public void scheduleGoalNotifications () {
        // Read once before the loops, so every goal is compared with the same instant.
        ZonedDateTime now = ZonedDateTime.now();
        AppDatabase db = new AppDatabase(context);
        AddictionHelper addictionHelper = new AddictionHelper(context);

        List<Addiction> addictions = db.getAllAddictions();
        for (Addiction addiction : addictions) {
            List<Goal> goals = db.getGoalsForAddiction(addiction.id);
            for (Goal goal : goals) {
                PendingIntent goalNotificationPendingIntent;
                ZonedDateTime goalDate = addictionHelper.getGoalDueDate(addiction, goal);
                if (goalDate.isAfter(now)) {
                    goalNotificationPendingIntent = getPendingIntentForGoal(addiction, goal, goalDate);
                    try {
                        // Seconds become milliseconds and are added to elapsedRealtime, so the
                        // alarm runs on the boot-relative clock and later wall-clock or time zone
                        // changes do not move it. Example: a goal due 90 seconds from now gives
                        // interval 90000 and a trigger at elapsedRealtime() + 90000.
                        long interval = addictionHelper.getSecondsBetween(now, goalDate) * 1000;
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // Setting an alarm for a matching PendingIntent replaces any earlier alarm
                        // for the same goal instead of adding a second one. From API 19 the system
                        // may deliver it later than the trigger time.
                        alarmManager.set(
                                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + interval,
                                goalNotificationPendingIntent);
                    }  catch (Exception ex) {

                    }
                }
            }
        }

    }

    /**
     * Same scheduling as scheduleGoalNotifications, limited to the addiction with this ID; an ID
     * with no stored addiction schedules nothing.
     */
    public void scheduleGoalNotificationsForAddiction (String addictionId) {

        ZonedDateTime now = ZonedDateTime.now();
        AppDatabase db = new AppDatabase(context);
        AddictionHelper addictionHelper = new AddictionHelper(context);

        Addiction addiction = db.getAddictionById(addictionId);
        if (addiction != null) {

            List<Goal> goals = db.getGoalsForAddiction(addiction.id);

            for (Goal goal : goals) {
                PendingIntent goalNotificationPendingIntent;
                ZonedDateTime goalDate = addictionHelper.getGoalDueDate(addiction, goal);
                if (goalDate.isAfter(now)) {
                    goalNotificationPendingIntent = getPendingIntentForGoal(addiction, goal, goalDate);
                    try {
                        long interval = addictionHelper.getSecondsBetween(now, goalDate) * 1000;
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(
                                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + interval,
                                goalNotificationPendingIntent);
                    }  catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Cancels the alarm of every goal of every addiction, past-due ones included. The
     * PendingIntent is rebuilt with the same request code and receiver class used when scheduling.
     * Extras play no part in PendingIntent matching, so a changed due date still matches.
     * Cancelling the PendingIntent as well makes it unusable for anyone still holding it.
     */
    public void cancelGoalNotifications() {
        AppDatabase db = new AppDatabase(context);
        AddictionHelper addictionHelper = new AddictionHelper(context);

        List<Addiction> addictions = db.getAllAddictions();
        for (Addiction addiction : addictions) {
            List<Goal> goals = db.getGoalsForAddiction(addiction.id);
            for (Goal goal : goals) {
                ZonedDateTime goalDate = addictionHelper.getGoalDueDate(addiction, goal);
                PendingIntent goalNotificationPendingIntent = getPendingIntentForGoal(addiction, goal, goalDate);
                try {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(goalNotificationPendingIntent);
                    goalNotificationPendingIntent.cancel();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Cancels the alarms of one addiction's goals. Goals are looked up directly by the ID
     * argument, while the due date and the adcID extra come from the loaded addiction.
     */
    public void cancelGoalNotificationsForAddiction(String addictionId) {
        AppDatabase db = new AppDatabase(context);
        AddictionHelper addictionHelper = new AddictionHelper(context);

        Addiction addiction = db.getAddictionById(addictionId);
        List<Goal> goals = db.getGoalsForAddiction(addictionId);
        for (Goal goal : goals) {
            ZonedDateTime goalDate = addictionHelper.getGoalDueDate(addiction, goal);
            PendingIntent goalNotificationPendingIntent = getPendingIntentForGoal(addiction, goal, goalDate);
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(goalNotificationPendingIntent);
                goalNotificationPendingIntent.cancel();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds the broadcast for one goal. The request code is goalNotificationID plus
     * goal.incrementalId: incrementalId 3 gives 24151. Each goal keeps its own alarm only while
     * incrementalId values differ between goals.
     */
    private PendingIntent getPendingIntentForGoal(Addiction addiction, Goal goal, ZonedDateTime goalDate) {
        Intent intent = new Intent(context, GoalNotificationPublisher.class);
        intent.putExtra(NotificationRequestCode, GoalRequestCode);
        intent.putExtra("id", goal.id);
        intent.putExtra("adcID", addiction.id);
        // Encoded as year;month;day with month 1 to 12 and no zero padding, so month 3 and day 7
        // end the string in ";3;7".
        String stringDate = goalDate.getYear() + ";" + goalDate.getMonth().getValue() + ";" + goalDate.getDayOfMonth();
        intent.putExtra("dueDate", stringDate);
        int id = goalNotificationID + goal.incrementalId;
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and swaps its extras for
        // these. Scheduling again therefore refreshes the due date without creating a second
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }

    /**
     * If quoteNotifications is on (default true), sets a daily RTC wake-up alarm at the saved hour
     * and minute, 6:00 by default. If the preference is off, nothing is scheduled and an existing
     * alarm is left alone.
     */
    public void scheduleMotivationNotification() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean quoteNotification = preferences.getBoolean("quoteNotifications", true);
        int motivationNotificationHour = preferences.getInt("quoteNotificationHour", 6);
        int motivationNotificationMinute = preferences.getInt("quoteNotificationMinute", 0);

        if (quoteNotification) {

            PendingIntent pendingIntent = getMotivationPendingIntent();
            long interval = AlarmManager.INTERVAL_DAY;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar timeToShow = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            timeToShow.set(Calendar.HOUR_OF_DAY, motivationNotificationHour);
            timeToShow.set(Calendar.MINUTE, motivationNotificationMinute);
            timeToShow.set(Calendar.SECOND, 0);

            // Moves the first trigger to tomorrow when today's time has passed. At 07:30 with 6:00
            // saved, the first alarm is tomorrow at 6:00; at 05:00 it is today at 6:00.
            if (timeToShow.before(now)) {
                timeToShow.add(Calendar.DATE, 1);
            }

            try {
                // RTC_WAKEUP follows the device's wall clock, so the daily hour tracks clock
                // changes. setInexactRepeating lets the system shift each delivery to batch it
                // with other alarms.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeToShow.getTimeInMillis(), interval, pendingIntent);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same as the motivation schedule but with the journal preferences, defaulting to on and
     * 20:00. At 21:00 the first trigger falls on tomorrow at 20:00.
     */
    public void scheduleJournalNotification() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean journalNotification = preferences.getBoolean("journalNotifications", true);
        int journalNotificationHour = preferences.getInt("journalNotificationHour", 20);
        int journalNotificationMinute = preferences.getInt("journalNotificationMinute", 0);

        if (journalNotification) {

            PendingIntent pendingIntent = getJournalPendingIntent();
            long interval = AlarmManager.INTERVAL_DAY;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar timeToShow = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            timeToShow.set(Calendar.HOUR_OF_DAY, journalNotificationHour);
            timeToShow.set(Calendar.MINUTE, journalNotificationMinute);
            timeToShow.set(Calendar.SECOND, 0);

            if (timeToShow.before(now)) {
                timeToShow.add(Calendar.DATE, 1);
            }
            try {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeToShow.getTimeInMillis(), interval, pendingIntent);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The factory's FLAG_CANCEL_CURRENT hands back a new PendingIntent. AlarmManager.cancel
     * matches alarms by Intent.filterEquals, not by instance, so the scheduled alarm is still
     * removed.
     */
    public void cancelMotivationNotification() {
        PendingIntent pendingIntent = getMotivationPendingIntent();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception ex) {

        }
    }

    /**
     * Same as cancelMotivationNotification, for the journal receiver.
     */
    public void cancelJournalNotification() {

        PendingIntent pendingIntent = getJournalPendingIntent();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception ex) {

        }
    }


    /**
     * FLAG_CANCEL_CURRENT makes each call cancel the PendingIntent returned before for this
     * receiver and request code, so only the latest one stays usable.
     */
    private PendingIntent getMotivationPendingIntent() {
        Intent intent = new Intent(context, MotivationNotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, motivationNotificationID, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
        return pendingIntent;
    }

    // Shares the motivation request code; the different receiver class keeps the intents apart.
    private PendingIntent getJournalPendingIntent() {
        Intent intent = new Intent(context, JournalNotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, motivationNotificationID, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
        return pendingIntent;
    }




}
