/*
 * Runs as a foreground service while home screen widgets need periodic refreshes, at the rate in
 * the widgetRefreshRate preference. onCreate shows the ongoing notification and builds a runnable,
 * which each onStartCommand posts. Each run broadcasts an update to all WidgetProvider instances,
 * then either reposts itself after the interval for the current rate or stops the service when no
 * widgets exist or the rate is 0. onDestroy removes pending runs so no update fires after the
 * service is gone. The notification's Stop action sends a broadcast to BackgroundReceiver, and
 * tapping the notification opens MainActivity.
 */
package com.fendefen.sobertime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.fendefen.sobertime.helpers.PendingIntentHelper;
import com.fendefen.sobertime.helpers.StringHelper;

/**
 * Foreground service that keeps the home screen widgets updating at the chosen refresh rate
 * while any widgets exist.
 */
public class WidgetUpdateService extends Service {
    SharedPreferences prefs;
    /**
     * handler and runnable are created in onCreate and cleared in onDestroy; the runnable reposts
     * itself on this handler to form the refresh loop.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Read once in onCreate, so a changed setting only applies to a newly created service.
     */
    int refreshRate;
    private void moveToForeground() {
        // Used both as the notification channel id and, parsed to the int 76498, as the foreground
        // notification id.
        String channelID = "76498";
        // Notification channels and this foreground setup only run on Android O and above; on
        // older versions the service runs without startForeground.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create a pending intent for the broadcast when the 'Stop' action is tapped.
            // this will be received by the background reciever
            Intent broadcastIntent = new Intent(this, BackgroundReceiver.class);
            broadcastIntent.setAction("com.fendefen.sobertime.BackgroundReceiver");
            broadcastIntent.putExtra(BackgroundReceiver.StopWidget, true);
            // Both pending intents use the same flags; they share request code 0 without
            // colliding, because one is a broadcast and the other an activity.
            int flags = PendingIntentHelper.getImmutable(0);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, flags);

            // A rate of 0, or any value outside 1 to 4, shows the rate-0 text in the notification.
            int messageKey = R.string.widgetRefreshRate0;
            if (refreshRate == 1) {
                messageKey = R.string.widgetRefreshRate1;
            } else if (refreshRate == 2) {
                messageKey = R.string.widgetRefreshRate2;
            } else if (refreshRate == 3) {
                messageKey = R.string.widgetRefreshRate3;
            } else if (refreshRate == 4) {
                messageKey = R.string.widgetRefreshRate4;
            }
            
            StringHelper stringHelper = new StringHelper(this);
            // create the application UI intent to open the app if tapped
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);

            // The description text has its [value] marker replaced by the text for the current
            // rate.
            NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(this, channelID)
                            .setSmallIcon(R.drawable.ic_toolbar)
                            .setContentTitle(stringHelper.GetString(R.string.widgetServiceNotificationTitle))
                            .setContentText(stringHelper.GetString(R.string.widgetServiceNotificationDescription).replace("[value]", stringHelper.GetString(messageKey)))
                            .addAction(R.drawable.baseline_stop_24, stringHelper.GetString(R.string.widgetServiceNotificationStop), pendingIntent)
                            .setOngoing(true)//blocks the user from dismissing it if they swipe
                            .setContentIntent(pendingNotificationIntent);
                            Notification notification = noticeBuilder.build();
            
            // IMPORTANCE_LOW keeps this ongoing notification silent.
            NotificationChannel notificationChannel = new NotificationChannel(channelID,stringHelper.GetString(R.string.widgetServiceNotificationTitle),NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            notificationChannel.setDescription(stringHelper.GetString(R.string.widgetServiceNotificationTitle));
            
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is allowed, so this can run on every service
            // creation.
            notificationManager.createNotificationChannel(notificationChannel);
            // Any exception from startForeground is caught and ignored, so the service and its
            // refresh loop go on either way.
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Android 14 and above need a foreground service type
                    startForeground(
                            Integer.parseInt(channelID),
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                    );
                } else {
                    startForeground(Integer.parseInt(channelID), notification);
                }
            } catch (Exception ex) {
            }
        }
        
    }
    @Override
    public void onCreate() {
        super.onCreate();
        prefs =  PreferenceManager.getDefaultSharedPreferences(this);

        refreshRate = prefs.getInt("widgetRefreshRate",0); // 0 off,1 = 15 mins,2 = 5 mins,3 = 1 min,4 = 1sec

        // move this service to the foreground and display a notification to the user
        moveToForeground();
        // onCreate runs on the main thread, so this Handler and the refresh loop use the main
        // looper.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                AppWidgetManager appWidgetManager;
                boolean running = false;
                Intent intent = new Intent(WidgetUpdateService.this, WidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                appWidgetManager = AppWidgetManager.getInstance(WidgetUpdateService.this.getApplication());

                ComponentName componentName = new ComponentName(WidgetUpdateService.this.getApplication(), WidgetProvider.class);
                int[] ids = appWidgetManager.getAppWidgetIds(componentName);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                // The update broadcast goes out on every run, including the last one before the
                // service stops.
                WidgetUpdateService.this.sendBroadcast(intent);
                // The loop continues only while at least one widget is placed and refreshing is
                // on; an empty id array or a rate of 0 ends it.
                if (ids != null && ids.length > 0 && refreshRate > 0) {
                    running = true;
                }
                if (!running) {
                    // no running widgets or refreshing is off, so shut down the service
                    WidgetUpdateService.this.stopSelf();
                } else {
                    // Rate 4, and any rate above 3, refreshes every second; rate 2 waits 60 * 5 *
                    // 1000 = 300000 ms.
                    int milliseconds = 1000;// force per second
                    if (refreshRate == 1) {
                        milliseconds = 60 * 15 * 1000;// 15 mins
                    } else if (refreshRate == 2) {
                        milliseconds = 60 * 5 * 1000; // 5 mins
                    } else if (refreshRate == 3) {
                        milliseconds = 60 * 1000;// 1 min
                    }
                    // continue running
                    handler.postDelayed(this, milliseconds);
                }

            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Return null since clients cannot bind to this service
    }
    @Override
    public void onDestroy() {
        if (handler != null && runnable != null){
            // Removing pending runs ends the self-reposting loop; without it, the runnable would
            // fire again after the service is destroyed.
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
            runnable = null;
            handler = null;
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // start the widget refresh loop
        handler.post(runnable);

        // The default Service.onStartCommand result asks the system to recreate the service if it
        // is killed.
        return super.onStartCommand(intent, flags, startId);
    }

}
