/*
 * Draws the app's home-screen widgets. On each update it loads addictions and widget settings from
 * AppDatabase, picks an addiction for each widget id, and builds a fresh RemoteViews from
 * widget_layout. It wires the click intents and fills in the background, tint overlay, text
 * colour, icon or name, and a counter of the time between the addiction's date and now. Bitmaps
 * for bundled backgrounds, stored images and drawn icons are kept in static maps, so later updates
 * and later provider instances reuse them. The instance fields (context, remoteViews, isUnified,
 * hasPurchased, the helpers) are set in onUpdate and read by setEvents, tick and the bitmap
 * helpers, so those helpers depend on onUpdate having run first. CheckServiceState starts or stops
 * WidgetUpdateService from the refresh-rate preference and the number of placed widgets, and the
 * lifecycle callbacks keep the widget rows in the database in step with the widgets on screen.
 */
package com.fendefen.sobertime;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.helpers.AddictionHelper;
import com.fendefen.sobertime.helpers.IAPHelper;
import com.fendefen.sobertime.helpers.PendingIntentHelper;
import com.fendefen.sobertime.helpers.StringHelper;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Summary;
import com.fendefen.sobertime.models.Widget;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provider for the widget_layout widgets. The system creates instances as needed, so anything that
 * must outlive one broadcast is held in the static fields rather than in instance fields.
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Default shared preferences, read in onUpdate for the breaths and heartbeats rates.
     */
    private SharedPreferences prefs;
    private AppWidgetManager widgetManager;
    /**
     * Ids passed to the current onUpdate call; the drawing loop walks them in order.
     */
    private int[] widgetIDs;
    private Context context;
    /**
     * Rebuilt for each widget in the onUpdate loop. setEvents, scaleText and tick all write into
     * it, and tick pushes it to the widget with updateAppWidget, so the current widget's views
     * must be in place before those calls.
     */
    private RemoteViews remoteViews;
    private AddictionHelper addictionHelper;
    private StringHelper stringHelper;
    private String displayMode;
    /**
     * Names of the bundled background assets. The array is listed once, on the first cache miss
     * while it is still empty, and then shared by every instance.
     */
    static String[] assets = new String[]{};
    /**
     * Read from the database in onUpdate. It controls the rlUnified and rlLocked panels, which
     * click intents setEvents attaches, and whether getAdc looks up the widget's own addiction.
     */
    private boolean isUnified;
    /**
     * Result of IAPHelper.widgetUnlocked for this update. When unified is on and this is false,
     * the widget shows the lock panel and a demo addiction.
     */
    private boolean hasPurchased;
    /**
     * Decoded images from the app's files folders, keyed by file Uri. Nothing in this class
     * removes an entry, so a changed file at the same path keeps its old bitmap until the process
     * restarts.
     */
    static Map<Uri, Bitmap> customImages = new HashMap<>();
    /**
     * Decoded bundled backgrounds, keyed by the name that was asked for rather than by the asset
     * file chosen.
     */
    static Map<String, Bitmap> appImages = new HashMap<>();
    /**
     * Drawn icon bitmaps keyed by "codePoint;size;fontFamily". The colour each one was drawn in is
     * kept under the same key in materialIconColors.
     */
    static Map<String, Bitmap> materialIcons = new HashMap<>();
    static Map<String, Integer> materialIconColors = new HashMap<>();
    /**
     * Extra key under which the request code is sent to MainActivity as a string.
     */
    public static String IntentProcessCode = "9108";
    /**
     * Request code shared by the tap-to-open intents. It is the same in the locked, home and
     * non-unified cases, so PendingIntent matching treats them as one intent.
     */
    public static int RequestCode_WidgetIntent = 12;
    /**
     * Request code for the settings-button intent. Its data Uri, not this code, keeps each
     * widget's intent separate.
     */
    public static int RequestCode_WidgetSettingsIntent = 13;

    /**
     * Starts the service only when the "widgetRefreshRate" preference is above zero, at least one
     * widget of this provider is placed, and the service is not already listed as running. A
     * missing preference reads as 0, and 0 stops the service. For example, a rate of 0 with three
     * widgets placed stops it; a rate of 5 with no widgets placed neither starts nor stops it.
     */
    public static void CheckServiceState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int widgetRefreshRate = prefs.getInt("widgetRefreshRate", 0);
        boolean serviceEnabled = widgetRefreshRate > 0;
        int[] widgetIDs = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        // From Android O on, a background start must go through startForegroundService; older
        // versions use startService. Any exception from the start is swallowed, so a refused start
        // does not break the update that called this.
        if (serviceEnabled && widgetIDs != null && widgetIDs.length > 0 && !isServiceRunning(context, WidgetUpdateService.class)) {
            Intent svc = new Intent(context, WidgetUpdateService.class);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ContextCompat.startForegroundService(context, svc);
                else
                    context.startService(svc);
            } catch (Exception e) { }
        }
        // This runs whether or not widgets exist, so turning the refresh rate to 0 always stops a
        // running service.
        if (!serviceEnabled) {
            context.stopService(new Intent(context, WidgetUpdateService.class));
        }
    }

    /**
     * Compares the class name of each running service that ActivityManager reports with the given
     * class, and returns true on the first match.
     */
    private static boolean isServiceRunning(Context ctx, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Attaches the click intents to the current remoteViews. This must run before tick, because
     * tick sends the views to the widget and any intent attached afterwards would not reach it.
     */
    private void setEvents(Widget widget) {
        if (isUnified) {
            // Unified but not purchased: tapping anywhere opens MainActivity with widget_action
            // "iap", and no settings button intent is set.
            if (!hasPurchased) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra(IntentProcessCode, "" + RequestCode_WidgetIntent);
                intent.putExtra("widget_action", "iap");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, RequestCode_WidgetIntent, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent);
            } else {
                // SETTINGS BUTTON
                int pendingFlags = PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT);
                Intent settingsIntent = new Intent(context, MainActivity.class);
                settingsIntent.putExtra("appWidgetId", widget.id);
                // The extras, as data, keep each widget's intent apart, so each settings button
                // opens its own widget.
                settingsIntent.setData(Uri.parse(settingsIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent settingPendingIntent = PendingIntent.getActivity(context, RequestCode_WidgetSettingsIntent, settingsIntent, pendingFlags);
                remoteViews.setOnClickPendingIntent(R.id.flSettings, settingPendingIntent);

                // TAP WIDGET TO GO HOME
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra(IntentProcessCode, "" + RequestCode_WidgetIntent);
                // Same request code and target as the locked intent, so this replaces that
                // intent's extras, and tapping the widget no longer carries the "iap" action.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, RequestCode_WidgetIntent, intent, pendingFlags);
                remoteViews.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent);
            }
        } else {
            // Not unified: the tap opens MainActivity with no extras at all.
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, RequestCode_WidgetIntent, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent);
        }
    }

    /**
     * Finds the largest power of two that still leaves both halved dimensions at or above the
     * requested size. For example, a 2000x1500 image against 512x512 halves to 1000x750: a factor
     * of 1 passes, so it becomes 2; 1000/2=500 is below 512, so the loop stops and returns 2,
     * giving a 1000x750 decode. An image already within 512x512 returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Pads a counter field to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private String getZeroLabel(long number) {
        if (number < 10)
            return "0" + number;
        return "" + number;
    }

    /**
     * With decimals, formats to two places using the default locale, so the decimal separator
     * follows the device. Without decimals, it truncates toward zero, so 3.9 becomes "3".
     */
    private String getRounded(double number, boolean isDecimal) {
        int i = 0;

        if (isDecimal) {
            return String.format("%.2f", number);
        } else {
            i = (int) number;
            return "" + i;
        }
    }

    /**
     * Returns the stored row whose id matches. With no match, it returns a new Widget with no
     * addiction, scale 0, tint 2 and the summary display. Because the stored object itself is
     * returned, the display changes made in onUpdate alter that row's list entry for this update
     * only.
     */
    private Widget getWidget(int id, ArrayList<Widget> allWidgets) {
        Widget widget = new Widget();
        widget.id = id;
        widget.addictionId = "";
        widget.scale = 0;
        widget.tint = 2;
        widget.display = "summary";

        for (Widget w : allWidgets) {
            if (w.id == id) {
                widget = w;
                break;
            }
        }

        return widget;
    }

    /**
     * A null or empty list gives null, and tick then draws the no-addictions state. Only when
     * unified and purchased does it look for the addiction whose id matches widget.addictionId,
     * falling back to the first addiction. In every other case it returns the demo addiction,
     * though still only when the list has at least one entry.
     */
    private Addiction getAdc(ArrayList<Addiction> allAddictions, Widget widget) {
        if (allAddictions != null && allAddictions.size() > 0) {
            Addiction result = allAddictions.get(0);
            if (hasPurchased && isUnified) {
                for (Addiction adc : allAddictions) {
                    if (adc.id.equals(widget.addictionId)) {
                        result = adc;
                        break;
                    }
                }
            } else {
                result = getFakeAddiction();
            }

            return result;
        }

        return null;
    }

    /**
     * Text sizes are passed to TextView.setTextSize(float), which takes scaled pixels. The six
     * grid values and the top label get the number size, and the six grid labels and the bottom
     * label get the label size.
     */
    private void scaleText(float numberScale, float labelScale, String display) {
        remoteViews.setFloat(R.id.tvYearValue, "setTextSize", numberScale);
        remoteViews.setFloat(R.id.tvMonthValue, "setTextSize", numberScale);
        remoteViews.setFloat(R.id.tvDayValue, "setTextSize", numberScale);
        remoteViews.setFloat(R.id.tvHourValue, "setTextSize", numberScale);
        remoteViews.setFloat(R.id.tvMinuteValue, "setTextSize", numberScale);
        remoteViews.setFloat(R.id.tvSecondValue, "setTextSize", numberScale);
        remoteViews.setFloat(R.id.tvYearLabel, "setTextSize", labelScale);
        remoteViews.setFloat(R.id.tvMonthLabel, "setTextSize", labelScale);
        remoteViews.setFloat(R.id.tvDayLabel, "setTextSize", labelScale);
        remoteViews.setFloat(R.id.tvHourLabel, "setTextSize", labelScale);
        remoteViews.setFloat(R.id.tvMinuteLabel, "setTextSize", labelScale);
        remoteViews.setFloat(R.id.tvSecondLabel, "setTextSize", labelScale);

        remoteViews.setFloat(R.id.tvTopLabel, "setTextSize",numberScale);
        remoteViews.setFloat(R.id.tvBottomLabel, "setTextSize",labelScale);
    }

    /**
     * Fills the current remoteViews for one widget from the addiction and the widget settings,
     * then pushes it with updateAppWidget.
     */
    private void tick(Addiction addiction, Widget widget) {
        // No addiction: shows the default background, the no-addictions panel and the clean icon,
        // pushes the views and stops, so no colour, tint or counter is set.
        if (addiction == null) {
            remoteViews.setImageViewBitmap(R.id.ivBackground, getDefaultAppBackground());
            remoteViews.setViewVisibility(R.id.rlNoAddictions, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tvName, View.GONE);
            remoteViews.setViewVisibility(R.id.ivCleanIcon, View.VISIBLE);

            widgetManager.updateAppWidget(widget.id, remoteViews);
            return;
        }

        remoteViews.setViewVisibility(R.id.rlNoAddictions, View.GONE);
        int iconSize = 0;

        if (widget.showBackground) {
            remoteViews.setViewVisibility(R.id.ivBackground, View.VISIBLE);

            // These three prefixes refer to files in the app's files folder; each prefix maps to
            // its own subfolder below.
            if (addiction.background.startsWith("extended:") || addiction.background.startsWith("upload:") || addiction.background.startsWith("motion:")) {
                // The files path is read once and cached in the static filesDir field; an empty
                // value means it has not been read yet.
                if (filesDir == null || filesDir.equals("")) {
                    filesDir = context.getFilesDir().getAbsolutePath();
                }
                // Takes the text between the first and second colon and, if it holds a ';', keeps
                // only the part after the first ';'. For example, "upload:a;pic.jpg" gives
                // "pic.jpg", and "motion:clip.png" gives "clip.png".
                String fileName = addiction.background.split(":")[1];
                if (fileName.contains(";")) {
                    fileName = fileName.split(";")[1];
                }

                String folder = "";
                if (addiction.background.startsWith("extended:")) folder = "extended-images";
                if (addiction.background.startsWith("upload:")) folder = "image-uploads";
                if (addiction.background.startsWith("motion:")) folder = "motion-backgrounds";

                String fullPath = filesDir + "/" + folder + "/" + fileName;
                // Collapses doubled slashes, for example when the files path ends in '/' or the
                // folder is empty. The result is then used as a file Uri.
                while (fullPath.contains("//")) {
                    fullPath = fullPath.replace("//", "/");
                }

                Bitmap bmp = getCustomBitmap(Uri.parse("file://" + fullPath));
                if (bmp != null) {
                    remoteViews.setImageViewBitmap(R.id.ivBackground, bmp);
                } else {
                    remoteViews.setImageViewBitmap(R.id.ivBackground, getDefaultAppBackground());
                }
            } else if (addiction.background.startsWith("app:")) {
                // Bundled background: the name after "app:" is looked up among the assets. If
                // decoding fails, the image view is left as the new layout has it.
                Bitmap bmp = getAppBackground(addiction.background.replaceFirst("app:", ""));
                if (bmp != null) {
                    remoteViews.setImageViewBitmap(R.id.ivBackground, bmp);
                }
            } else {
                // Any other background value hides the image. The tint overlay below is still
                // applied.
                remoteViews.setViewVisibility(R.id.ivBackground, View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.ivBackground, View.GONE);
        }

        // Tint 0 to 10 selects one of the widget_darkness colours for the overlay. Any other value
        // leaves the overlay as the layout has it. A widget with no stored row gets 2.
        switch (widget.tint) {
            case 0:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_0);
                break;
            case 1:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_1);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_2);
                break;
            case 3:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_3);
                break;
            case 4:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_4);
                break;
            case 5:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_5);
                break;
            case 6:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_6);
                break;
            case 7:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_7);
                break;
            case 8:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_8);
                break;
            case 9:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_9);
                break;
            case 10:
                remoteViews.setImageViewResource(R.id.viewBackgroundFilter, R.color.widget_darkness_10);
                break;
        }

        // One colour from getTrackerColor is used for every value, every label, both divider lines
        // and the settings icon tint.
        int color = getTrackerColor(addiction, widget);
        remoteViews.setTextColor(R.id.tvSecondValue, color);
        remoteViews.setTextColor(R.id.tvMinuteValue, color);
        remoteViews.setTextColor(R.id.tvHourValue, color);
        remoteViews.setTextColor(R.id.tvYearValue, color);
        remoteViews.setTextColor(R.id.tvMonthValue, color);
        remoteViews.setTextColor(R.id.tvDayValue, color);
        remoteViews.setTextColor(R.id.tvSecondLabel, color);
        remoteViews.setTextColor(R.id.tvMinuteLabel, color);
        remoteViews.setTextColor(R.id.tvHourLabel, color);
        remoteViews.setTextColor(R.id.tvYearLabel, color);
        remoteViews.setTextColor(R.id.tvMonthLabel, color);
        remoteViews.setTextColor(R.id.tvDayLabel, color);

        remoteViews.setInt(R.id.flStandardLeftLine, "setBackgroundColor", color);
        remoteViews.setInt(R.id.flStandardRightLine, "setBackgroundColor", color);
        remoteViews.setInt(R.id.ivSettings, "setColorFilter", color);

        // Either the addiction's name or its icon is shown, never both. The image is cleared when
        // the name is shown.
        if (widget.showName) {
            remoteViews.setViewVisibility(R.id.tvName, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.ivCleanIcon, View.GONE);
            remoteViews.setTextViewText(R.id.tvName, addiction.name);
            remoteViews.setTextColor(R.id.tvName, color);
            remoteViews.setImageViewResource(R.id.ivCleanIcon, 0);
        } else {
            remoteViews.setViewVisibility(R.id.tvName, View.GONE);
            remoteViews.setViewVisibility(R.id.ivCleanIcon, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tvName, "");

            // Icon size is 40, 60 or 80 for scales 0, 1 and 2; any other scale keeps 40.
            iconSize = 40;
            if (widget.scale == 1) iconSize = 60;
            if (widget.scale == 2) iconSize = 80;

            String fontFamily = "";

            // The font family is the part of the icon text before the first colon, so
            // "FontAwesomeSolid:x" gives "FontAwesomeSolid". Icon text without a colon leaves it
            // empty, and getTypeFace then uses the Material Icons font.
            if (addiction.icon.contains(":")) {
                fontFamily = addiction.icon.split(":")[0];
            }

            Bitmap iconBitmap = getMaterialIcon(addiction.iconCodePoint, iconSize, fontFamily, addiction, widget);

            remoteViews.setImageViewBitmap(R.id.ivCleanIcon, iconBitmap);
        }

        // Grid displays: the six labels default to years through seconds, and the custom branch
        // below may overwrite them. Scales 0, 1 and 2 give 20/8, 40/16 and 60/32; any other scale
        // keeps 40/16.
        if (widget.display.equals("summary") || widget.display.startsWith("custom:")) {
            remoteViews.setTextViewText(R.id.tvYearLabel, stringHelper.GetString(R.string.counterSummaryYears));
            remoteViews.setTextViewText(R.id.tvMonthLabel, stringHelper.GetString(R.string.counterSummaryMonths));
            remoteViews.setTextViewText(R.id.tvDayLabel, stringHelper.GetString(R.string.counterSummaryDays));
            remoteViews.setTextViewText(R.id.tvHourLabel, stringHelper.GetString(R.string.counterSummaryHours));
            remoteViews.setTextViewText(R.id.tvMinuteLabel, stringHelper.GetString(R.string.counterSummaryMinutes));
            remoteViews.setTextViewText(R.id.tvSecondLabel, stringHelper.GetString(R.string.counterSummarySeconds));

            float numberScale = 40f;
            float labelScale = 16f;

            if (widget.scale == 0) {
                numberScale = 20f;
                labelScale = 8f;
            }
            if (widget.scale == 1) {
                numberScale = 40f;
                labelScale = 16f;
            }
            if (widget.scale == 2) {
                numberScale = 60f;
                labelScale = 32f;
            }

            scaleText(numberScale, labelScale, widget.display);

        } else {
            // Single-value displays: the grid is blanked and the top and bottom labels carry the
            // value. Labels are larger here than in the grid: 12, 24 or 48 by scale.
            remoteViews.setTextViewText(R.id.tvYearValue, "");
            remoteViews.setTextViewText(R.id.tvYearLabel, "");
            remoteViews.setTextViewText(R.id.tvMonthValue, "");
            remoteViews.setTextViewText(R.id.tvMonthLabel, "");
            remoteViews.setTextViewText(R.id.tvDayValue, "");
            remoteViews.setTextViewText(R.id.tvDayLabel, "");
            remoteViews.setTextViewText(R.id.tvHourValue, "");
            remoteViews.setTextViewText(R.id.tvHourLabel, "");
            remoteViews.setTextViewText(R.id.tvMinuteValue, "");
            remoteViews.setTextViewText(R.id.tvMinuteLabel, "");
            remoteViews.setTextViewText(R.id.tvSecondValue, "");
            remoteViews.setTextViewText(R.id.tvSecondLabel, "");

            float numberScale = 40f;
            float labelScale = 16f;

            if (widget.scale == 0) {
                numberScale = 20f;
                labelScale = 12f;
            }
            if (widget.scale == 1) {
                numberScale = 40f;
                labelScale = 24f;
            }
            if (widget.scale == 2) {
                numberScale = 60f;
                labelScale = 48f;
            }

            scaleText(numberScale, labelScale, widget.display);
        }

        // serviceDate is the start of the span and currentDate its end. Both are swapped below
        // when the start lies in the future.
        ZonedDateTime serviceDate = addiction.date;
        ZonedDateTime currentDate = ZonedDateTime.now();

        // A future date is swapped with now so every counter shows the size of the gap. This test
        // reads the addiction's own mode, not the widget's. "justDate" is left alone so that the
        // stored date itself is shown.
        if (!addiction.displayMode.equals("justDate") && serviceDate.isAfter(currentDate)) {
            ZonedDateTime temp = currentDate;
            currentDate = serviceDate;
            serviceDate = temp;
        }

        // The addiction is shared by every widget of this update, so the widget's mode stays here.
        String displayMode = widget.display;

        if (displayMode.startsWith("custom:")) {
            // getCustomSummary stores its result in the helper, which the getters below read from.
            // Of the six slots, only those isPositionEnabled accepts for the helper's type count
            // are filled. The nth enabled slot gets the nth biggest type, and disabled slots stay
            // empty strings.
            addictionHelper.getCustomSummary(serviceDate, currentDate, displayMode);

            String[] customValues = new String[]{"", "", "", "", "", ""};
            String[] customLabels = new String[]{"", "", "", "", "", ""};
            int customCount = addictionHelper.getCustomTypeCount();
            int val = 0;
            for (int i = 1; i <= 6; i++) {
                if (addictionHelper.isPositionEnabled(i, customCount)) {
                    val++;

                    String type = addictionHelper.getNthBiggestCustomType(val);
                    customLabels[i - 1] = addictionHelper.getLabelForCustomType(type);
                    customValues[i - 1] = addictionHelper.getValueForCustomType(type);
                }
            }

            remoteViews.setTextViewText(R.id.tvYearLabel, customLabels[0]);
            remoteViews.setTextViewText(R.id.tvMonthLabel, customLabels[1]);
            remoteViews.setTextViewText(R.id.tvDayLabel, customLabels[2]);
            remoteViews.setTextViewText(R.id.tvHourLabel, customLabels[3]);
            remoteViews.setTextViewText(R.id.tvMinuteLabel, customLabels[4]);
            remoteViews.setTextViewText(R.id.tvSecondLabel, customLabels[5]);

            remoteViews.setTextViewText(R.id.tvYearValue, customValues[0]);
            remoteViews.setTextViewText(R.id.tvMonthValue, customValues[1]);
            remoteViews.setTextViewText(R.id.tvDayValue, customValues[2]);
            remoteViews.setTextViewText(R.id.tvHourValue, customValues[3]);
            remoteViews.setTextViewText(R.id.tvMinuteValue, customValues[4]);
            remoteViews.setTextViewText(R.id.tvSecondValue, customValues[5]);
        } else if (displayMode.equals("summary")) {
            // Each summary field is padded to two digits for the grid.
            Summary summary = addictionHelper.getSummary(serviceDate, currentDate);
            String years = getZeroLabel(summary.years);
            String months = getZeroLabel(summary.months);
            String days = getZeroLabel(summary.days);
            String hours = getZeroLabel(summary.hours);
            String minutes = getZeroLabel(summary.minutes);
            String seconds = getZeroLabel(summary.seconds);

            remoteViews.setTextViewText(R.id.tvYearValue, years);
            remoteViews.setTextViewText(R.id.tvMonthValue, months);
            remoteViews.setTextViewText(R.id.tvDayValue, days);
            remoteViews.setTextViewText(R.id.tvHourValue, hours);
            remoteViews.setTextViewText(R.id.tvMinuteValue, minutes);
            remoteViews.setTextViewText(R.id.tvSecondValue, seconds);
        } else if (displayMode.equals("justDate")) {
            // Shows the start date as day, short month name in the device locale, and year, and
            // clears the bottom label.
            String month = serviceDate.getMonth().getDisplayName(TextStyle.SHORT, context.getResources().getConfiguration().locale);
            remoteViews.setTextViewText(R.id.tvMonthValue, serviceDate.getDayOfMonth() + " " + month + " " + serviceDate.getYear());
            remoteViews.setTextViewText(R.id.tvBottomLabel, "");
        } else if (displayMode.equals("seconds")) {
            // Whole seconds, shown without rounding.
            long total = addictionHelper.getSecondsBetween(serviceDate, currentDate);
            remoteViews.setTextViewText(R.id.tvMonthValue, "" + total);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterSeconds));
        } else if (displayMode.equals("minutes")) {
            // Seconds divided down to the unit. For example, 90061 seconds in hours is 25.0169,
            // shown as "25.02" with decimals or "25" without.
            double total = addictionHelper.getSecondsBetween(serviceDate, currentDate) / 60d;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterMinutes));
        } else if (displayMode.equals("hours")) {
            double total = addictionHelper.getSecondsBetween(serviceDate, currentDate) / 60d / 60d;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterHours));
        } else if (displayMode.equals("days")) {
            double total = addictionHelper.getSecondsBetween(serviceDate, currentDate) / 60d / 60d / 24d;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterDays));
        } else if (displayMode.equals("weeks")) {
            double total = addictionHelper.getSecondsBetween(serviceDate, currentDate) / 60d / 60d / 24d / 7d;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterWeeks));
        } else if (displayMode.equals("months")) {
            // Whole months come from the calendar year and month fields. The rest is the days from
            // the start moved forward by those months until now, divided by 30.4375 (365.25/12).
            // For example, a start on the 10th and now on the 25th two months later, at the same
            // time of day, gives 2 + 15/30.4375 ≈ 2.49.
            double years = (currentDate.getYear()) - (serviceDate.getYear());
            double months = (currentDate.getMonthValue()) - (serviceDate.getMonthValue());
            // A day the current month lacks falls on its last day.
            ZonedDateTime comparisonServiceDate = serviceDate.plusMonths((long) (months + years * 12d));
            double days = addictionHelper.getSecondsBetween(comparisonServiceDate, currentDate) / 60d / 60d / 24d;
            double total = months + (years * 12d) + (days / 30.4375d);
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, context.getString(R.string.counterMonths));
        } else if (displayMode.equals("years")) {
            // Whole years from the year fields, plus days since the start's month and day in the
            // current year divided by 365.25. For example, three years apart with the anniversary
            // 73.05 days ago gives 3 + 0.2 = 3.2.
            double years = (currentDate.getYear()) - (serviceDate.getYear());
            // 29 February falls on the 28th in other years.
            ZonedDateTime comparisonServiceDate = serviceDate.withYear(currentDate.getYear());
            double days = addictionHelper.getSecondsBetween(comparisonServiceDate, currentDate) / 60d / 60d / 24d;
            double total = years + (days / 365.25d);
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, context.getString(R.string.counterYears));
        } else if (displayMode.equals("heartbeats")) {
            // Minutes elapsed times the per-minute rate loaded from preferences (default 70). For
            // example, one hour gives 60 × 70 = 4200.
            double total = (addictionHelper.getSecondsBetween(serviceDate, currentDate) / 60d) * heartbeats;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterHeartbeats));
        } else if (displayMode.equals("breaths")) {
            // Minutes elapsed times the breaths-per-minute rate from preferences (default 16).
            double total = (addictionHelper.getSecondsBetween(serviceDate, currentDate) / 60d) * breaths;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterBreaths));
        } else if (displayMode.equals("weekdays")) {
            // The helper's weekday result is divided as seconds into days.
            double total = addictionHelper.calculateWeekdaysBetween(serviceDate, currentDate) / 60d / 60d / 24d;
            String stringTotal = getRounded(total, widget.displayDecimals);
            remoteViews.setTextViewText(R.id.tvMonthValue, stringTotal);
            remoteViews.setTextViewText(R.id.tvBottomLabel, stringHelper.GetString(R.string.counterWeekdays));
        }

        // A failed push is swallowed, so the loop in onUpdate goes on to the next widget.
        try {
            widgetManager.updateAppWidget(widget.id, remoteViews);
        } catch (Exception e) { }
    }

    /**
     * Returns the cached bitmap for this name, or finds the first asset whose file name contains
     * the name, falling back to bg_grass.jpg. It decodes that asset at full size without sampling
     * and caches it under the requested name. Any error returns null without caching. For example,
     * "grass" matches "bg_grass.jpg".
     */
    private Bitmap getAppBackground(String bgName) {
        try {
            if (appImages.containsKey(bgName)) {
                return appImages.get(bgName);
            } else {
                if (assets.length == 0) {
                    assets = context.getAssets().list("flutter_assets/resources/backgrounds");
                }
                String fileName = "bg_grass.jpg";
                for (String asset : assets) {
                    if (asset.contains(bgName)) {
                        fileName = asset;
                        break;
                    }
                }

                InputStream inputStream = context.getAssets().open("flutter_assets/resources/backgrounds/" + fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
                inputStream.close();

                appImages.put(bgName, bitmap);

                return appImages.get(bgName);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Absolute path of the app's files folder, filled on first use by tick. An empty value means
     * it has not been read yet.
     */
    static String filesDir = "";

    /**
     * Decodes in two passes. The first reads only the image bounds, and the second decodes with a
     * power-of-two sample size that keeps each side at least 512 where the image allows. A file
     * that cannot be opened returns null and is not cached, so the next update tries again.
     */
    private Bitmap getCustomBitmap(Uri uri) {
        if (uri != null) {
            if (customImages.containsKey(uri)) {
                return customImages.get(uri);
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(inputStream, new Rect(), options);
                    inputStream.close();

                    // Calculate inSampleSize
                    options.inSampleSize = calculateInSampleSize(options, 512, 512);

                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;
                    inputStream = context.getContentResolver().openInputStream(uri);
                    Bitmap b = BitmapFactory.decodeStream(inputStream, new Rect(), options);
                    inputStream.close();
                    customImages.put(uri, b);

                    return customImages.get(uri);
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    private Bitmap getMaterialIcon(int iconCodePoint, int fontSize, String fontFamily, Addiction addiction, Widget widget) {
        try {
            // The colour is worked out before the cache check because it is part of what makes a
            // cached bitmap reusable.
            int color = getTrackerColor(addiction, widget);

            // The cache holds one bitmap per code point, size and font family, tagged with the colour
            // it was drawn in. A different colour redraws the icon and replaces the entry.
            String key = iconCodePoint + ";" + fontSize + ";" + fontFamily;
            if (materialIcons.containsKey(key) && materialIconColors.containsKey(key) && materialIconColors.get(key) == color) {
                return materialIcons.get(key);
            }

            // Casting to char keeps only the low 16 bits of the code point before the code point
            // is turned into one character.
            char icon = (char) iconCodePoint;
            String iconString = Character.toString(icon);

            Paint fontPaint = new Paint();
            Typeface font = getTypeFace(context, fontFamily);
            fontPaint.setAntiAlias(true);
            fontPaint.setSubpixelText(true);
            fontPaint.setTypeface(font);
            fontPaint.setStyle(Paint.Style.FILL);
            fontPaint.setColor(color);

            Bitmap bm = null;

            // Icon fonts other than Material Icons get a canvas 40 wider and 20 taller than the
            // font size, with the glyph centred horizontally by its measured bounds and its
            // baseline at the font size. For example, size 60 gives a 100x80 bitmap.
            if (!fontFamily.isEmpty() && !fontFamily.equals("MaterialIcons")) {
                bm = Bitmap.createBitmap(fontSize + 40, fontSize + 20, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bm);
                fontPaint.setTextSize(fontSize);
                Rect text_bounds = new Rect();
                fontPaint.getTextBounds(iconString, 0, iconString.length(), text_bounds);
                int xPos = (canvas.getWidth() / 2) - (text_bounds.width() / 2);
                canvas.drawText(iconString, xPos, fontSize, fontPaint);
            } else {
                // Material Icons glyphs are drawn into a square bitmap of the font size, from the
                // left edge with the baseline at the bottom.
                bm = Bitmap.createBitmap(fontSize, fontSize, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bm);
                fontPaint.setTextSize(fontSize);
                canvas.drawText(iconString, 0, fontSize, fontPaint);
            }

            // The bitmap and its colour are stored together under the same key, which keeps the
            // colour check above consistent with the cached image.
            materialIcons.put(key, bm);
            materialIconColors.put(key, color);

            return bm;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Maps the three named families to their bundled font files. Any other value, including an
     * empty string or "MaterialIcons", uses the Material Icons font. A new Typeface is created on
     * each call, which happens only when an icon is not already cached.
     */
    private static Typeface getTypeFace(Context context, String fontFamily) {
        String assetPath = "flutter_assets/fonts/MaterialIcons-Regular.otf";

        switch (fontFamily) {
            case "FontAwesomeLight":
                assetPath = "flutter_assets/packages/font_awesome_flutter/lib/fonts/fa-light-300.ttf";
                break;
            case "FontAwesomeRegular":
                assetPath = "flutter_assets/packages/font_awesome_flutter/lib/fonts/fa-regular-400.ttf";
                break;
            case "FontAwesomeSolid":
                assetPath = "flutter_assets/packages/font_awesome_flutter/lib/fonts/fa-solid-900.ttf";
                break;
        }

        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    /**
     * Per-minute rates for the heartbeats and breaths counters. onUpdate loads both from
     * preferences only while both still hold this starting value, so they are read once per
     * process.
     */
    static double heartbeats = -948;
    static double breaths = -948;

    /**
     * Resolves the widget's colour. Null or "light" gives white, and "dark" gives opaque grey
     * 33,33,33. "custom:a;r;g;b" is parsed from the widget's own setting, so "custom:255;255;0;0"
     * is opaque red. Any other value uses the addiction's "a;r;g;b" font colour, or white when
     * that is empty. A malformed value throws: tick's caller then skips the widget, while
     * getMaterialIcon catches the error and returns no icon.
     */
    private int getTrackerColor(Addiction addiction, Widget widget) {
        int result = Color.WHITE;
        if (widget.trackerColor != null && !widget.trackerColor.equals("light")) {
            if (widget.trackerColor.equals("dark")) {
                result = Color.argb(255, 33, 33, 33);
            } else if (widget.trackerColor.startsWith("custom:")) {
                String colorPart = widget.trackerColor.split(":")[1];
                String alphaValue = colorPart.split(";")[0];
                String redValue = colorPart.split(";")[1];
                String greenValue = colorPart.split(";")[2];
                String blueValue = colorPart.split(";")[3];

                result = Color.argb(Integer.parseInt(alphaValue), Integer.parseInt(redValue), Integer.parseInt(greenValue), Integer.parseInt(blueValue));
            } else {
                if (!addiction.fontColor.isEmpty()) {
                    String colorPart = addiction.fontColor;
                    String alphaValue = colorPart.split(";")[0];
                    String redValue = colorPart.split(";")[1];
                    String greenValue = colorPart.split(";")[2];
                    String blueValue = colorPart.split(";")[3];

                    result = Color.argb(Integer.parseInt(alphaValue), Integer.parseInt(redValue), Integer.parseInt(greenValue), Integer.parseInt(blueValue));
                }
            }
        }

        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive dispatches the widget broadcasts to onUpdate, onDeleted,
        // onEnabled, onDisabled and onRestored.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(this.context, appWidgetManager, appWidgetIds);

        // These fields must be set before any helper runs, since setEvents, tick and the bitmap
        // helpers read them.
        this.context = context;
        this.widgetManager = appWidgetManager;
        addictionHelper = new AddictionHelper(context);
        stringHelper = new StringHelper(context);

        new IAPHelper().RefreshSubscriptionExpiry(this.context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The rates are stored as floats in preferences and widened to double here.
        if (breaths == -948 && heartbeats == -948) {
            breaths = prefs.getFloat("breaths", 16f);
            heartbeats = prefs.getFloat("heartbeats", 70f);
        }

        // A database failure skips drawing for every widget, but the service check after this
        // block still runs.
        try {
            AppDatabase db = new AppDatabase(this.context);
            isUnified = db.isUnified();

            ArrayList<Addiction> allAddictions = db.getAllAddictions();
            ArrayList<Widget> allWidgets = db.getAllWidgets();
            if (allWidgets == null) {
                allWidgets = new ArrayList<>();
            }

            this.widgetIDs = appWidgetIds;

            IAPHelper iapHelper = new IAPHelper();
            hasPurchased = iapHelper.widgetUnlocked(this.context);

            for (int widgetId : this.widgetIDs) {
                // A widget that fails to draw is skipped; the rest are still drawn.
                try {
                    // A fresh RemoteViews for each widget, so nothing drawn for the previous
                    // widget carries over.
                    remoteViews = new RemoteViews(this.context.getApplicationContext().getPackageName(), R.layout.widget_layout);
                    // rlUnified is shown only when not unified. rlLocked is shown only when
                    // unified and not purchased.
                    remoteViews.setViewVisibility(R.id.rlUnified, isUnified ? View.GONE : View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.rlLocked, hasPurchased || !isUnified ? View.GONE : View.VISIBLE);

                    Widget widget = getWidget(widgetId, allWidgets);
                    // Run before the "inherit" step, so the addiction chosen here supplies the
                    // inherited mode.
                    Addiction adc = getAdc(allAddictions, widget);

                    // "inherit" takes both the display mode and the decimals flag from the addiction,
                    // when there is one.
                    if (widget.display.equals("inherit") && adc != null) {
                        widget.display = adc.displayMode;
                        widget.displayDecimals = adc.displayDecimals;
                    }

                    // A single-unit custom display is shown as the matching plain display
                    if (widget.display.startsWith("custom:") && widget.display.contains(":") && !widget.display.contains(";")) {
                        // For example, "custom:D" becomes "days" and "custom:h" becomes "hours".
                        // An unlisted letter keeps the custom display and goes down the custom
                        // branch in tick.
                        String oldValue = widget.display.split(":")[1];
                        switch (oldValue) {
                            case "Y":
                                widget.display = "years";
                                break;
                            case "M":
                                widget.display = "months";
                                break;
                            case "D":
                                widget.display = "days";
                                break;
                            case "h":
                                widget.display = "hours";
                                break;
                            case "m":
                                widget.display = "minutes";
                                break;
                            case "s":
                                widget.display = "seconds";
                                break;
                        }
                    }

                    // Grid displays hide the top and bottom labels and keep the two align views
                    // invisible, so they still take up space. Single-value displays do the
                    // reverse.
                    if (widget.display.equals("summary") || widget.display.startsWith("custom:")) {
                        remoteViews.setViewVisibility(R.id.tvTopAlignHack, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.tvBottomAlignHack, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.tvTopLabel, View.GONE);
                        remoteViews.setViewVisibility(R.id.tvBottomLabel, View.GONE);
                    } else {
                        remoteViews.setViewVisibility(R.id.tvTopAlignHack, View.GONE);
                        remoteViews.setViewVisibility(R.id.tvBottomAlignHack, View.GONE);
                        remoteViews.setViewVisibility(R.id.tvTopLabel, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.tvBottomLabel, View.VISIBLE);
                    }

                    // setEvents runs first because tick ends by pushing the views to the widget.
                    setEvents(widget);
                    tick(adc, widget);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        // Runs after every update, so placing a widget with a refresh rate above zero starts the
        // service.
        CheckServiceState(context);
    }

    /**
     * Decodes or reuses the bundled grass image, cached under its own file name.
     */
    private Bitmap getDefaultAppBackground() {
        return getAppBackground("bg_grass.jpg");
    }

    /**
     * Demo addiction shown while the widget is locked. Its start is at a fixed month, day and time
     * in the year two before the current one, and it uses the summary display with the grass
     * background. Its icon code point is 0, which getMaterialIcon draws as that character.
     */
    private Addiction getFakeAddiction() {
        Addiction fakeAddiction = new Addiction();
        fakeAddiction.displayMode = "summary";
        fakeAddiction.background = "app:bg_grass.jpg";
        fakeAddiction.icon = "alarm";
        fakeAddiction.iconCodePoint = 0;
        ZonedDateTime dateTime = LocalDateTime.of(LocalDateTime.now().getYear() - 2, 05, 11, 19, 30, 40).atZone(ZoneId.systemDefault());
        fakeAddiction.date = dateTime;
        return fakeAddiction;
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget of this provider is placed.
        super.onEnabled(context);

        CheckServiceState(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed. It deletes every stored widget row and stops the
        // service whatever the refresh rate is.
        new AppDatabase(context).deleteAllWidgets();
        context.stopService(new Intent(context, WidgetUpdateService.class));

        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        try {
            AppDatabase db = new AppDatabase(context);

            for (int widgetId : appWidgetIds) {
                // Removes each deleted widget's stored settings. A database error ends the loop
                // early but still reaches the service check.
                db.deleteWidget(widgetId);
            }
        } catch (Exception e) {
        }

        // With widgets left and the refresh rate above zero, the service keeps running. With the
        // rate at 0, it is stopped.
        CheckServiceState(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        AppDatabase db = new AppDatabase(context);
        // After a restore the widgets get new ids, so stored rows are moved from the old ids to
        // the new ones before the base class handles the call.
        db.RemapWidgetIDs(oldWidgetIds, newWidgetIds);

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
