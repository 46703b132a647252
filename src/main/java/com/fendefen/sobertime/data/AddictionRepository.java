package com.fendefen.sobertime.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendefen.sobertime.DisplayMode;
import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Enums.HeadingMode;
import com.fendefen.sobertime.models.Goal;
import com.fendefen.sobertime.models.Widget;
import com.fendefen.sobertime.models.WidgetSettings;

import org.joda.time.DateTime;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The older screens' store. It keeps their data in unified.db, the database that AppDatabase,
 * the widget and the notifications read, and makes that file from the shipped schema when it is
 * missing. Reads go through AppDatabase; writes go through the connection this holds until close.
 */
public class AddictionRepository {

    /**
     * The display codes of unified.db, in DisplayMode's order. Whole days are shown as days.
     */
    private static final String[] displayCodes = {"summary", "justDate", "years", "months", "weeks", "days", "days",
            "hours", "minutes", "seconds", "heartbeats", "breaths"};

    private AppDatabase appDatabase;
    private SQLiteDatabase db;
    private File uploads;

    public AddictionRepository(Context context) {
        appDatabase = new AppDatabase(context);
        uploads = new File(context.getFilesDir(), "image-uploads");
        File file = context.getDatabasePath("unified.db");
        boolean exists = file.exists();
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (!exists) {
            createSchema(context);
        }
    }

    private void createSchema(Context context) {
        try (InputStream in = context.getAssets().open("unified_schema.sql")) {
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String statement : schema.split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("unified.db schema", ex);
        }
    }

    public void close() {
        db.close();
    }

    public static String toDisplayCode(DisplayMode displayMode) {
        return displayCodes[displayMode.ordinal()];
    }

    /**
     * An unknown code, such as a custom display, reads as Summary.
     */
    public static DisplayMode toDisplayMode(String code) {
        for (int i = 0; i < displayCodes.length; i++) {
            if (displayCodes[i].equals(code)) {
                return DisplayMode.values()[i];
            }
        }
        return DisplayMode.Summary;
    }

    /**
     * Every addiction, without its goals; empty when there are none or unified.db can't be read.
     */
    public ArrayList<Addiction> getAddictions() {
        ArrayList<Addiction> addictions = appDatabase.getAllAddictions();
        return addictions == null ? new ArrayList<>() : addictions;
    }

    /**
     * The addiction with its goals, or null when there is none with that id.
     */
    public Addiction getAddiction(String id) {
        Addiction addiction = appDatabase.getAddictionById(id);
        if (addiction != null) {
            addiction.goals = appDatabase.getGoalsForAddiction(id);
            String background = addiction.background == null ? "" : addiction.background;
            addiction.customBackground = background.startsWith("upload:");
            if (addiction.customBackground) {
                addiction.customBackgroundPath = new File(uploads, background.substring("upload:".length())).getPath();
            } else if (background.startsWith("app:")) {
                // "app:bg_grass.jpg" names the drawable bg_grass.
                addiction.backgroundName = background.substring("app:".length()).split("\\.")[0];
            }
        }
        return addiction;
    }

    /**
     * The addiction as AddictionActivity edits it, or null when there is none with that id.
     */
    public com.fendefen.sobertime.model.Addiction getAddictionForEdit(String id) {
        Addiction row = getAddiction(id);
        if (row == null) {
            return null;
        }
        com.fendefen.sobertime.model.Addiction addiction = new com.fendefen.sobertime.model.Addiction();
        addiction.id = row.id;
        addiction.name = row.name;
        addiction.heading = row.textHeading;
        addiction.headingType = HeadingMode.TextHeading;
        for (HeadingMode mode : HeadingMode.values()) {
            if (mode.name().equals(row.headingMode)) {
                addiction.headingType = mode;
            }
        }
        addiction.displayMode = toDisplayMode(row.displayMode);
        addiction.cleanDate = new DateTime(row.date.toInstant().toEpochMilli());
        // A row without a currency has the new-addiction default.
        Cursor cursor = db.rawQuery("SELECT currency FROM addictions WHERE id = ?", new String[]{id});
        addiction.currency = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "$";
        cursor.close();
        addiction.dailySpend = row.spend;
        addiction.backgroundOpacity = (int) Math.round(row.darkness * 100);
        addiction.backgroundImage = row.background != null && row.background.startsWith("app:") ? row.background.substring(4) : row.background;
        addiction.goals = row.goals;
        addiction.isActive = true;
        return addiction;
    }

    private ContentValues toRow(com.fendefen.sobertime.model.Addiction addiction) {
        ContentValues row = new ContentValues();
        row.put("name", addiction.name);
        row.put("textHeading", addiction.heading);
        row.put("headingMode", addiction.headingType.name());
        row.put("displayMode", toDisplayCode(addiction.displayMode));
        row.put("date", addiction.cleanDate.getMillis());
        row.put("spend", addiction.dailySpend);
        row.put("currency", addiction.currency);
        return row;
    }

    /**
     * Adds the addiction, after the others, and its goals.
     */
    public void insertAddiction(com.fendefen.sobertime.model.Addiction addiction) {
        ContentValues row = toRow(addiction);
        row.put("id", addiction.id);
        row.put("sortOrder", getAddictions().size());
        row.put("spendMode", "daily");
        row.put("background", "app:" + addiction.backgroundImage);
        row.put("darkness", addiction.backgroundOpacity / 100d);
        row.put("icon", "");
        row.put("fontColor", "");
        row.put("scale", 1.0);
        db.insert("addictions", null, row);
        for (Goal goal : addiction.goals) {
            insertGoal(goal);
        }
    }

    /**
     * Saves what AddictionActivity edits; the goals and the background stay as they are.
     */
    public void updateAddiction(com.fendefen.sobertime.model.Addiction addiction) {
        db.update("addictions", toRow(addiction), "id = ?", new String[]{addiction.id});
    }

    /**
     * Saves DisplayActivity's choices: the background and the display mode.
     */
    public void saveAddiction(Addiction addiction) {
        ContentValues row = new ContentValues();
        row.put("background", addiction.customBackground ? "upload:" + new File(addiction.customBackgroundPath).getName() : "app:" + addiction.backgroundName);
        row.put("displayMode", addiction.displayMode);
        db.update("addictions", row, "id = ?", new String[]{addiction.id});
    }

    /**
     * Adds the goal, with the next free incrementalId, which its alarm is keyed on.
     */
    public void insertGoal(Goal goal) {
        Cursor cursor = db.rawQuery("SELECT MAX(incrementalId) FROM goals", null);
        cursor.moveToFirst();
        goal.incrementalId = cursor.getInt(0) + 1;
        cursor.close();

        ContentValues row = new ContentValues();
        row.put("id", goal.id);
        row.put("duration", goal.duration);
        row.put("addictionId", goal.addictionId);
        row.put("name", goal.name);
        row.put("type", goal.type == null ? "" : goal.type);
        row.put("standard", goal.standard ? 1 : 0);
        row.put("incrementalId", goal.incrementalId);
        row.put("badge", goal.badge == null ? "" : goal.badge);
        db.insert("goals", null, row);
    }

    /**
     * The goal, or null when there is none with that id.
     */
    public Goal getGoal(String id) {
        Cursor cursor = db.rawQuery("SELECT * FROM goals WHERE id = ?", new String[]{id});
        Goal goal = cursor.moveToFirst() ? appDatabase.cursorToGoal(cursor) : null;
        cursor.close();
        return goal;
    }

    /**
     * Saves a goal's name and duration.
     */
    public void updateGoal(Goal goal) {
        ContentValues row = new ContentValues();
        row.put("name", goal.name);
        row.put("duration", goal.duration);
        db.update("goals", row, "id = ?", new String[]{goal.id});
    }

    public void deleteGoal(String id) {
        db.delete("goals", "id = ?", new String[]{id});
    }

    /**
     * The widget's settings from its row, or null when it has none yet.
     */
    public WidgetSettings getWidgetSettings(int appWidgetId) {
        Cursor cursor = db.rawQuery("SELECT * FROM widgets WHERE id = ?", new String[]{"" + appWidgetId});
        Widget widget = cursor.moveToFirst() ? appDatabase.cursorToWidget(cursor) : null;
        cursor.close();
        if (widget == null) {
            return null;
        }
        WidgetSettings settings = new WidgetSettings();
        settings.appWidgetId = widget.id;
        settings.addictionId = widget.addictionId;
        settings.darkness = widget.tint;
        settings.scale = widget.scale;
        settings.background = widget.showBackground ? 0 : 1;
        settings.showName = widget.showName;
        settings.displayMode = toDisplayMode(widget.display);
        // Whole days are the days display without decimals.
        if (settings.displayMode == DisplayMode.Total_Days && !widget.displayDecimals) {
            settings.displayMode = DisplayMode.Whole_Days;
        }
        return settings;
    }

    private ContentValues toRow(WidgetSettings settings) {
        ContentValues row = new ContentValues();
        row.put("addictionId", settings.addictionId);
        row.put("display", toDisplayCode(settings.displayMode));
        row.put("displayDecimals", settings.displayMode == DisplayMode.Whole_Days ? 0 : 1);
        row.put("tint", settings.darkness);
        row.put("scale", settings.scale);
        row.put("showBackground", settings.background == 0 ? 1 : 0);
        row.put("showName", settings.showName ? 1 : 0);
        return row;
    }

    public void insertWidgetSettings(WidgetSettings settings) {
        ContentValues row = toRow(settings);
        row.put("id", settings.appWidgetId);
        row.put("trackerColor", "light");
        db.insert("widgets", null, row);
    }

    public void updateWidgetSettings(WidgetSettings settings) {
        db.update("widgets", toRow(settings), "id = ?", new String[]{"" + settings.appWidgetId});
    }
}
