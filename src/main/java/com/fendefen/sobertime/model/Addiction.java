package com.fendefen.sobertime.model;

import com.fendefen.sobertime.DisplayMode;
import com.fendefen.sobertime.models.Enums.HeadingMode;
import com.fendefen.sobertime.models.Goal;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * An addiction as the older screens edit it. AddictionRepository converts it to and from the
 * unified.db rows that models.Addiction reads.
 */
public class Addiction {
    public String id;
    public String name;
    public String heading;
    public HeadingMode headingType;
    public DisplayMode displayMode;
    public DateTime cleanDate;
    public String currency;
    public double dailySpend;
    /**
     * 0 to 100, the darkness over the background.
     */
    public int backgroundOpacity;
    /**
     * Entry names of built-in background drawables.
     */
    public String backgroundImage;
    public String secondaryBackgroundImage;
    public ArrayList<Goal> goals;
    /**
     * The ids of the goals already celebrated.
     */
    public ArrayList<String> milestones;
    public boolean isActive;
}
