package com.fendefen.sobertime.models;

import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * One row of unified.db's addictions table, as AppDatabase reads it.
 */
public class Addiction {
    public String id;
    public int index;
    public String name;
    public String background;
    public String icon;
    public int iconCodePoint;
    public double darkness;
    public double spend;
    public String spendMode;
    /**
     * The clean date; the row keeps it as epoch milliseconds.
     */
    public ZonedDateTime date;
    public String darknessColor;
    /**
     * The display code the widget reads: "summary", "justDate", "days", "custom:Y;M;D" and so on.
     */
    public String displayMode;
    public boolean displayDecimals;
    public int font;
    public String fontColor;
    public double scale;
    public int fontWeight;
    public String headingMode;
    public String textHeading;
    /**
     * Filled by AddictionRepository.getAddiction; AppDatabase leaves it null.
     */
    public ArrayList<Goal> goals;
    /**
     * DisplayActivity's background choice, kept in background as "upload:" and the name of its
     * file in files/image-uploads, or "app:" and a built-in background's name.
     */
    public boolean customBackground;
    public String customBackgroundPath;
    public String backgroundName;
    /**
     * The position DisplayActivity's display-mode list was picked at.
     */
    public int displayOption;
}
