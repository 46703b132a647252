package com.fendefen.sobertime.models;

import com.fendefen.sobertime.DisplayMode;

/**
 * A home-screen widget's settings as WidgetConfigurationActivity edits them; AddictionRepository
 * keeps them as the widget's row of unified.db's widgets table.
 */
public class WidgetSettings {
    public int appWidgetId;
    public String addictionId;
    /**
     * 0 to 10: the widget's tint.
     */
    public int darkness;
    public int scale;
    /**
     * 0 shows the addiction's background, 1 none.
     */
    public int background;
    public boolean showName;
    public DisplayMode displayMode;
}
