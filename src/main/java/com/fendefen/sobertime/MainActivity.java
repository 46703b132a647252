/*
 * Hosts the Flutter UI and connects its platform channels to native features: sharing text, images
 * and PDFs, widget updates and configuration results, launch payloads, notifications, preferences,
 * legacy purchase checks, ads and GDPR consent. configureFlutterEngine stores the engine in a
 * static field that the ad classes read to open their own channels, so it must run before any ad
 * init. Launch intents from notifications, widgets or widget actions become a static payload in
 * onCreate and onNewIntent, which Dart later fetches and clears over the native channel. The ads
 * channel remembers which provider init chose and sends later showAd, loadAd and isReady calls to
 * AdmobBidding or AppLovinBidding to match.
 */
package com.fendefen.sobertime;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.fendefen.sobertime.channels.NativeNotificationsChannel;
import com.fendefen.sobertime.channels.NativePreferencesChannel;
import com.fendefen.sobertime.helpers.GDPRHelper;
import com.fendefen.sobertime.helpers.IAPHelper;
import com.fendefen.sobertime.notifications.NotifyManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.security.MessageDigest;

import m.c_2;

public class MainActivity extends FlutterActivity {
    
    /**
     * Set when Flutter creates its surface view, and used by onResume to request a layout.
     */
    private FlutterSurfaceView view;
    
    public static FlutterEngine engine;
    
    /**
     * Payload of the intent that opened the app, such as widget:5; it stays until Dart calls
     * clearPayload or a later intent replaces it.
     */
    public static String payload;

    private GDPRHelper gdprHelper;

    /**
     * Provider chosen by the last ads init call; any value other than applovin is served by
     * AdmobBidding.
     */
    private String adMethod = "admob";
    private String adId = "";
    private void loadPayload(Intent intent) {
        // the app can be opened from a notification, a widget or a widget action. store the payload
        // so it can be pulled via channel when the ui is ready
        BaseBundle data = intent.getExtras();
        if (data != null){
            // Checks run in order, so a notification extra wins over the widget extras; an intent
            // with none of these keys leaves the previous payload in place.
            if (data.containsKey(NotifyManager.NotificationRequestCode)){
                NativeNotificationsChannel.loadNotificationData(intent);
            } else if (data.containsKey("appWidgetId")) {
                // An appWidgetId extra of 12 gives the payload widget:12; getInt yields 0 if the
                // stored value is not an int.
                payload = "widget:" + data.getInt("appWidgetId", 0);
            } else if (data.containsKey("widget_action")) {
                payload = "widget_action:" + data.getString("widget_action");
            }
        }
    }
    private boolean share(@Nullable String text, @Nullable String file) {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            // When both arguments are given, both extras are attached, but the file branch runs
            // second, so the type ends up image/png.
            if (text != null && text.length() > 0) {
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            }
            if (file != null && file.length() > 0) {
                // getUriForFile throws when the path is not under one of the provider's configured
                // paths; the catch turns that into a false result.
                Uri photoURI = FileProvider.getUriForFile(this, "com.fendefen.sobertime.ExternalFileProvider" , new File(file));
                sharingIntent.setType("image/png");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
            }
            // Arguments that are non-null but empty still open the chooser, with no content
            // attached.
            if (text != null || file != null) {
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.nativeShare)));
            }
            
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    private boolean sharePDF(@Nullable String file) {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            // A null or empty path does nothing and still returns true.
            if (file != null && file.length() > 0) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.fendefen.sobertime.ExternalFileProvider" , new File(file));
                sharingIntent.setType("application/pdf");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
                Intent share = Intent.createChooser(sharingIntent, getString(R.string.nativeShare));
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        // keep a static reference so the engine can be used outside this activity
        engine = flutterEngine;

        gdprHelper = GDPRHelper.getInstance();
        
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        MethodChannel share = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/share");
        share.setMethodCallHandler(
                (call, result) -> {
                    // Method names other than the ones handled here get no reply from this
                    // handler; the same holds for the other channels below.
                    if (call.method.equals("share")) {
                        String file = call.argument("file_path");
                        String text = call.argument("text");
                        result.success(share(text, file));
                    } else if (call.method.equals("sharePDF")) {
                        String file = call.argument("file_path");
                        result.success(sharePDF(file));
                    }
                }
        );
        MethodChannel widget = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/widget");
        widget.setMethodCallHandler(
                (call, result) -> {
                    // Note: this method is invoked on the main thread.
                    // this channel will handle requests from the dart code to determine what kind of update is being requested of the widget.
                    if (call.method.equals("update")) {
                        // Broadcast an update to every placed instance of WidgetProvider, the same
                        // action the system sends when widgets need refreshing.
                        Intent intent = new Intent(this, WidgetProvider.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());

                        ComponentName componentName = new ComponentName(getApplication(), WidgetProvider.class);
                        int[] ids = appWidgetManager.getAppWidgetIds(componentName);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

                        sendBroadcast(intent);

                        result.success(Boolean.TRUE);
                    } else if (call.method.equals("closeWithSuccess")) {
                        // The id argument must be present, since a null cannot be unboxed to int.
                        int id = call.argument("id");
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,id);
                        // RESULT_OK with the widget id tells the host that configuration finished
                        // and the widget can be added; closeWithCancellation finishes without
                        // setting a result.
                        setResult(RESULT_OK,returnIntent);
                        this.finish();
                        result.success(Boolean.TRUE);
                    } else if (call.method.equals("closeWithCancellation")) {
                        this.finish();
                        result.success(Boolean.TRUE);
                    } else if (call.method.equals("service_restart")) {
                        // The update service is stopped first, then control passes to
                        // WidgetProvider.CheckServiceState.
                        this.stopService(new Intent(this, WidgetUpdateService.class));
                        WidgetProvider.CheckServiceState(this);
                        result.success(Boolean.TRUE);
                    } else if (call.method.equals("service_stop")) {
                        this.stopService(new Intent(this, WidgetUpdateService.class));
                        result.success(Boolean.TRUE);
                    }
                }
        );
        // Gives Dart the launch payload stored by loadPayload, and lets Dart clear it once
        // handled.
        MethodChannel nativeChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/native");
        nativeChannel.setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("getPayload")) {
                        // Returns null when no payload is stored.
                        result.success(payload);
                    } else if (call.method.equals("clearPayload")) {
                        payload = null;
                        result.success(Boolean.TRUE);
                    }
                }
        );
        MethodChannel nativeNotifyChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/notifications");
        nativeNotifyChannel.setMethodCallHandler(
                (call, result) -> {
                    // A new handler object is made for every call, here and on the preferences
                    // channel.
                    NativeNotificationsChannel handler = new NativeNotificationsChannel();
                    handler.process(this, result, call);
                }
        );
        MethodChannel nativeSettingsChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/nativePreferences");
        nativeSettingsChannel.setMethodCallHandler(
                (call, result) -> {
                    NativePreferencesChannel handler = new NativePreferencesChannel();
                    handler.process(this, result, call);
                }
        );

        MethodChannel legacyPurchasesChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/legacyPurchases");
        legacyPurchasesChannel.setMethodCallHandler(
                (call, result) -> {
                    if(call.method.equals("hasPurchased")) {
                        // Stored purchase flags are keyed by the SHA-256 digest of the product id
                        // rather than by the id itself.
                        String productId = call.argument("key");
                        String key = "";
                        try {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            digest.update(productId.getBytes("UTF-8"));
                            byte[] keyBytes = digest.digest();
                            key = new String(keyBytes, "UTF-8");
                        } catch (Exception ignored) {}

                        // Any failure, including a null product id, leaves key empty, and the
                        // check then answers false.
                        if (key.equals("")) {
                            result.success(Boolean.FALSE);
                        } else {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            result.success(prefs.getBoolean(key, false));
                        }
                    }
                }
        );
        // Dart sends calls in on this channel, and the ad classes open their own channel with the
        // same name to send ad_shown and ad_closed back.
        MethodChannel adsChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/ads");
        adsChannel.setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("init")){
                        
                        // set the ads id passed down from the dart code
                        adMethod = call.argument("adMethod");
                        adId = call.argument("adId");
                        // Dart may leave out adMethod, in which case plain AdMob is used; the same
                        // fallback is repeated in each branch below.
                        if (adMethod == null){
                            adMethod = "admob";//admob_mediation applovin
                        }
                        if (adMethod.equals("admob_mediation")){
                            // admob_mediation uses AdmobBidding with mediation on; a non-empty
                            // adId replaces the default ad unit.
                            AdmobBidding.init(this,true,adId);
                        } else if (adMethod.equals("applovin")) {
                            AppLovinBidding.init(this);
                        } else {
                            AdmobBidding.init(this,false,adId);
                        }
                        result.success(Boolean.TRUE);
                    } else if (call.method.equals("showAd")) {
                        if (adMethod == null){
                            adMethod = "admob";//admob_mediation applovin
                        }
                        if (adMethod.equals("applovin")) {
                            // showAd answers true only if an ad was shown; otherwise the chosen
                            // provider starts a load and false is returned.
                            result.success(AppLovinBidding.showAd(this));
                        } else {
                            result.success(AdmobBidding.showAd(this));
                        }
                    } else if (call.method.equals("loadAd")) {
                        if (adMethod == null){
                            adMethod = "admob";//admob_mediation applovin
                        }
                        if (adMethod.equals("applovin")) {
                            AppLovinBidding.loadAd(this);
                        } else {
                            AdmobBidding.loadAd(this);
                        }
                        result.success(Boolean.TRUE);
                    } else if (call.method.equals("isReady")) {
                        if (adMethod == null){
                            adMethod = "admob";//admob_mediation applovin
                        }
                        if (adMethod.equals("applovin")) {
                            result.success(AppLovinBidding.isReady());
                        } else {
                            result.success(AdmobBidding.isReady());
                        }
                    }
                }
        );
        // Consent calls go to the instance returned by GDPRHelper.getInstance, which the ad
        // classes also query for consent.
        MethodChannel gdprChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.sobertime/gdpr");
        gdprChannel.setMethodCallHandler(
                (call, result) -> gdprHelper.processChannelMessage(MainActivity.this,result,call)
        );
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This setup runs before super.onCreate, where FlutterActivity creates and configures the
        // engine, so the payload is in place before Dart can ask for it.
        loadPayload(this.getIntent());

        c_2.c(this);

        // refresh the stored iap subscription expiry
        IAPHelper iapHelper = new IAPHelper();
        iapHelper.RefreshSubscriptionExpiry(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity replace the payload the same way; Dart still
        // has to call getPayload to see it.
        loadPayload(intent);
    }
    
    @Override
    protected void onResume(){
        // view stays null until Flutter reports its surface view.
        if (view != null) {
            // request a new layout of the surface view shortly after resuming
            final Runnable requestLayout = new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                    Log.i("SoberTime", "requestLayout");
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            // The layout request runs one second later on the main looper.
            handler.postDelayed(requestLayout, 1000);
        }
        super.onResume();
    }
    @Override
    public void onFlutterSurfaceViewCreated(FlutterSurfaceView flutterSurfaceView) {
        this.view = flutterSurfaceView;
    }
}
