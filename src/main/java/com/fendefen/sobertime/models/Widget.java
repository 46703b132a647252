package com.fendefen.sobertime.models;

/**
 * One row of unified.db's widgets table: the settings of one placed home-screen widget.
 */
public class Widget {
    /**
     * The app widget id.
     */
    public int id;
    public String addictionId;
    /**
     * The display code, as Addiction.displayMode, or "inherit" to take the addiction's.
     */
    public String display;
    /**
     * 0 to 10, the darkness of the tint over the background.
     */
    public int tint;
    public boolean showName;
    public boolean showBackground;
    public boolean displayDecimals;
    public int scale;
    /**
     * "light", "dark", "custom:a;r;g;b", or anything else for the addiction's font colour.
     */
    public String trackerColor;
}
