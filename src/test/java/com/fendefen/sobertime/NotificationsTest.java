/*
 * Schedules notification alarms through the notifications channel, fires them by sending each
 * alarm's PendingIntent, and checks both the notifications posted and the data a tap hands back to
 * Dart. The rows come from TestDb and are written to unified.db before each schedule call, since
 * scheduling finds its goals, prompts and addictions there. Before every test, setUp clears the
 * static NativeNotificationsChannel.notificationData, sets up a MainActivity and calls init, in
 * that order. This way the channel exists and no tap data is left over from an earlier test.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fendefen.sobertime.channels.NativeNotificationsChannel;
import com.fendefen.sobertime.notifications.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Seconds in a day, 86,400; goal durations are stored in seconds.
     */
    private static final int DAY = 24 * 60 * 60;

    private Application app;
    /**
     * The alarm shadow lists what is scheduled, and every schedule and cancel call is checked
     * through its count.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notificationManager = app.getSystemService(NotificationManager.class);
        NativeNotificationsChannel.notificationData = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        FlutterCalls.call("notifications", "init");
    }

    /**
     * Addiction a1 started two days ago, so its one-day goal is already past and its seven-day
     * goal is five days away; a2 starts now with a thirty-day goal. The last addGoal argument is
     * the goal's incrementalId.
     */
    private void twoAddictions() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now().minusDays(2), "summary");
        TestDb.addGoal(db, "g-past", "a1", "Day one", DAY, 1);
        TestDb.addGoal(db, "g-week", "a1", "One week", 7 * DAY, 2);
        TestDb.addAddiction(db, "a2", "Drinking", ZonedDateTime.now(), "summary");
        TestDb.addGoal(db, "g-month", "a2", "One month", 30 * DAY, 3);
        db.close();
    }

    // Fires an alarm as AlarmManager would: its PendingIntent is sent to the manifest's receiver.
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Sending only queues the broadcast; idling the main looper delivers it, so the receiver
        // has posted or skipped its notification before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Hands a notification's tap to MainActivity and reads what the notifications channel gives Dart.
    private Object tapAndGetData(Notification notification) {
        // The saved intent is what tapping the notification would start; setting up a MainActivity
        // with it is how the tap reaches the channel before getData is read.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        return FlutterCalls.call("notifications", "getData");
    }

    @Test
    public void goalAlarmsPostGoalNotificationsThatOpenTheGoal() throws Exception {
        twoAddictions();
        FlutterCalls.call("notifications", "goalsSchedule");

        // The goal already reached gets no alarm.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two alarms remain: the week goal of a1 and the month goal of a2.
        assertEquals(2, scheduled.size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            fire(alarm);
        }
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, posted.size());
        // Posting order is not relied on, so the week notification is picked by its text.
        Notification week = posted.get(0).extras.getString(Notification.EXTRA_TEXT).contains("One week") ? posted.get(0) : posted.get(1);
        assertEquals("Smoking: One week", week.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Goal reached", week.extras.getString(Notification.EXTRA_TITLE));
        // Tap data has the form goal:<goal id>;<addiction id>.
        assertEquals("goal:g-week;a1", tapAndGetData(week));

        FlutterCalls.call("notifications", "goalsCancel");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void goalsOfOneAddictionAreScheduledAndCancelledAlone() throws Exception {
        twoAddictions();
        FlutterCalls.call("notifications", "goalsScheduleForAddiction", "adcId", "a2");
        // Only a2's month goal is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        FlutterCalls.call("notifications", "goalsScheduleForAddiction", "adcId", "unknown");
        // An unknown addiction id schedules nothing and leaves the existing alarm in place.
        assertEquals(1, alarms.getScheduledAlarms().size());
        FlutterCalls.call("notifications", "goalsCancelForAddiction", "adcId", "a2");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aGoalAlarmForAnAddictionThatIsGonePostsNothing() throws Exception {
        twoAddictions();
        FlutterCalls.call("notifications", "goalsScheduleForAddiction", "adcId", "a2");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("unified.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The addiction row is removed after its alarm was set, so the alarm fires for an id the
        // database no longer has.
        db.delete("addictions", "id = ?", new String[]{"a2"});
        db.close();

        fire(alarms.getScheduledAlarms().get(0));
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void quoteAlarmFollowsItsPreferencesAndPostsTheDaysQuote() throws Exception {
        // commit() writes synchronously, so the schedule call right after sees the flag off and
        // sets no alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quoteNotifications", false).commit();
        FlutterCalls.call("notifications", "quoteSchedule");
        assertEquals(0, alarms.getScheduledAlarms().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quoteNotifications", true)
                .putInt("quoteNotificationHour", 9).putInt("quoteNotificationMinute", 45).commit();
        FlutterCalls.call("notifications", "quoteSchedule");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Read in the default time zone, the alarm lands at 09:45 local time, from the stored hour
        // and minute.
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The alarm repeats every day instead of firing once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        fire(alarm);
        Notification quote = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Quote of the day", quote.extras.getString(Notification.EXTRA_TITLE));
        ZonedDateTime today = ZonedDateTime.now();
        // Quote data is quote:<year>;<month>;<day>, with the month counted from 1 and no zero
        // padding.
        assertEquals("quote:" + today.getYear() + ";" + today.getMonthValue() + ";" + today.getDayOfMonth(), tapAndGetData(quote));

        FlutterCalls.call("notifications", "quoteCancel");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void journalReminderCarriesTodaysPromptUnlessTodayIsWritten() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        // Today's zero-padded year-month-day in the default time zone, the date format stored in
        // journal_prompt_schedule.
        String today = String.format("%1$tY-%1$tm-%1$td", Calendar.getInstance());
        db.execSQL("INSERT INTO journal_prompt_schedule (date, promptId) VALUES (?, ?)", new Object[]{today, "p42"});
        db.close();

        FlutterCalls.call("notifications", "journalSchedule");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        fire(alarm);
        Notification reminder = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Your journal", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The reminder's tap data names the prompt scheduled for today.
        assertEquals("journal:p42", tapAndGetData(reminder));

        // Clears the first reminder, so the count after the second firing reflects only that
        // firing.
        notificationManager.cancelAll();
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("unified.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A journal row dated now marks today as written, so firing the same alarm again posts
        // nothing.
        db.execSQL("INSERT INTO journal (date) VALUES (?)", new Object[]{System.currentTimeMillis()});
        db.close();
        fire(alarm);
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());

        FlutterCalls.call("notifications", "journalCancel");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void statusServiceShowsCleanTimeUntilStopped() throws Exception {
        twoAddictions();
        FlutterCalls.call("notifications", "startStatusNotification");
        // startStatusNotification only requests the start of NotificationService; the service does
        // not run from that call.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // The service is built with the same intent and given one start command, which puts it in
        // the foreground with the status notification.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification status = shadowOf(service).getLastForegroundNotification();
        assertEquals(com.fendefen.sobertime.notifications.NotifyManager.statusNotificationId, shadowOf(service).getLastForegroundNotificationId());
        // One line per addiction with whole days clean: a1 started two days ago, a2 just now.
        assertEquals("Smoking: 2 days\nDrinking: 0 days", status.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        FlutterCalls.call("notifications", "stopStatusNotification");
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void channelsAreCreatedAndLegacyNotificationsCleared() throws Exception {
        // After init, both the goals channel and the status channel are enabled.
        assertEquals(true, FlutterCalls.call("notifications", "goalsChannelEnabled"));
        assertEquals(true, FlutterCalls.call("notifications", "statusChannelEnabled"));

        Notification legacy = new Notification.Builder(app, "old-channel").setSmallIcon(R.drawable.ic_toolbar).build();
        Notification current = new Notification.Builder(app, "76598").setSmallIcon(R.drawable.ic_toolbar).build();
        notificationManager.notify(1, legacy);
        notificationManager.notify(2, current);
        FlutterCalls.call("notifications", "clearLegacyNotifications");
        // clearLegacyNotifications removes the notification on a channel other than "76598" and
        // keeps the one on "76598".
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertTrue(shadowOf(notificationManager).getNotification(2) != null);

        FlutterCalls.call("notifications", "deleteChannels");
        // deleteChannels removes the goals channel, while the status channel still answers
        // enabled.
        assertEquals(false, FlutterCalls.call("notifications", "goalsChannelEnabled"));
        assertEquals(true, FlutterCalls.call("notifications", "statusChannelEnabled"));
    }
}
