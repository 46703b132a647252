/*
 * Converts between the app's display and heading modes and the user-visible names in the string
 * arrays heading_modes and display_modes. Each mode is tied to a fixed array position, so the
 * parse methods and the name methods are inverses only while the enum order and the array order
 * agree. Parsing compares the input with each array entry in turn. Display modes also accept fixed
 * English names. Any input that matches nothing falls back to the first mode.
 */
package com.fendefen.sobertime.models;

import android.content.Context;

import com.fendefen.sobertime.DisplayMode;
import com.fendefen.sobertime.R;

public class Enums {
    /**
     * The order of these constants matches positions 0 to 2 of heading_modes, which both
     * parseHeadingMode and getHeadingModeName rely on.
     */
    public enum HeadingMode {
        TextHeading,
        GoalHeading,
        MoneyHeading
    }

    public enum DataSource {
        Custom,
        App,
        Online
    }

    /**
     * Compares the input with heading_modes entries 0, 1 and 2 in order and returns the mode at
     * the first match, so a string equal to entry 1 yields GoalHeading. Unmatched text yields
     * TextHeading. A null input throws a NullPointerException, because equals is called on it.
     */
    public static HeadingMode parseHeadingMode(Context context, String headingMode) {
        // The array is read from resources on every call, so the names follow the current locale.
        String[] headingModes = context.getResources().getStringArray(R.array.heading_modes);
        return headingMode.equals(headingModes[0]) ? HeadingMode.TextHeading :
                headingMode.equals(headingModes[1]) ? HeadingMode.GoalHeading :
                        headingMode.equals(headingModes[2]) ? HeadingMode.MoneyHeading :
                                HeadingMode.TextHeading;
    }

    /**
     * Maps each DisplayMode to a fixed position from 0 to 11 in display_modes; for example,
     * Total_Days returns entry 5. The array therefore needs at least twelve entries, or an
     * ArrayIndexOutOfBoundsException is thrown for the later modes. A null mode matches no branch
     * and returns entry 0.
     */
    public static String getDisplayModeName(Context context, DisplayMode displayMode) {
        String[] displayModes = context.getResources().getStringArray(R.array.display_modes);
        return displayMode == DisplayMode.Summary ? displayModes[0] :
               displayMode == DisplayMode.Since ? displayModes[1] :
               displayMode == DisplayMode.Total_Years ? displayModes[2] :
               displayMode == DisplayMode.Total_Months ? displayModes[3] :
               displayMode == DisplayMode.Total_Weeks ? displayModes[4] :
               displayMode == DisplayMode.Total_Days ? displayModes[5] :
               displayMode == DisplayMode.Whole_Days ? displayModes[6] :
               displayMode == DisplayMode.Total_Hours ? displayModes[7] :
               displayMode == DisplayMode.Total_Minutes ? displayModes[8] :
               displayMode == DisplayMode.Total_Seconds ? displayModes[9] :
               displayMode == DisplayMode.Total_Heartbeats ? displayModes[10] :
               displayMode == DisplayMode.Total_Breaths ? displayModes[11] :
               displayModes[0]; // Default to the Summary entry
    }

    /**
     * Inverse of parseHeadingMode: TextHeading, GoalHeading and MoneyHeading return entries 0, 1
     * and 2. A null mode returns entry 0, so a heading name is always produced.
     */
    public static String getHeadingModeName(Context context, HeadingMode headingMode) {
        String[] headingModes = context.getResources().getStringArray(R.array.heading_modes);
        return headingMode == HeadingMode.TextHeading ? headingModes[0] :
               headingMode == HeadingMode.GoalHeading ? headingModes[1] :
               headingMode == HeadingMode.MoneyHeading ? headingModes[2] :
               headingModes[0]; // Default to the TextHeading entry
    }

    /**
     * Resolves a display mode name by comparing it first with the twelve resource entries, using
     * the same positions as getDisplayModeName, and then with fixed English names. This lets
     * English text such as "Total Weeks" resolve to Total_Weeks even when the resource array holds
     * other text. Unmatched input returns Summary. A null input throws a NullPointerException.
     */
    public static DisplayMode parseDisplayMode(Context context, String displayMode) {
        String [] displayModes = context.getResources().getStringArray(R.array.display_modes);
        // Resource entries are checked before the English names, so if a localized entry equals
        // the English name of a different mode, the localized position wins. Because the chain
        // stops at the first match, later array entries are read only when the earlier ones fail
        // to match.
        return displayMode.equals(displayModes[0]) ? DisplayMode.Summary :
                displayMode.equals(displayModes[1]) ? DisplayMode.Since :
                        displayMode.equals(displayModes[2]) ? DisplayMode.Total_Years :
                                displayMode.equals(displayModes[3]) ? DisplayMode.Total_Months :
                                        displayMode.equals(displayModes[4]) ? DisplayMode.Total_Weeks :
                                                displayMode.equals(displayModes[5]) ? DisplayMode.Total_Days :
                                                        displayMode.equals(displayModes[6]) ? DisplayMode.Whole_Days :
                                                                displayMode.equals(displayModes[7]) ? DisplayMode.Total_Hours :
                                                                        displayMode.equals(displayModes[8]) ? DisplayMode.Total_Minutes :
                                                                                displayMode.equals(displayModes[9]) ? DisplayMode.Total_Seconds :
                                                                                        displayMode.equals(displayModes[10]) ? DisplayMode.Total_Heartbeats :
                                                                                                displayMode.equals(displayModes[11]) ? DisplayMode.Total_Breaths :
                                                                                                        // Also accept the English names
                                                                                                        displayMode.equals("Summary") ? DisplayMode.Summary :
                                                                                                                displayMode.equals("Since") ? DisplayMode.Since :
                                                                                                                        displayMode.equals("Total Seconds") ? DisplayMode.Total_Seconds :
                                                                                                                                displayMode.equals("Total Minutes") ? DisplayMode.Total_Minutes :
                                                                                                                                        displayMode.equals("Total Hours") ? DisplayMode.Total_Hours :
                                                                                                                                                displayMode.equals("Total Days") ? DisplayMode.Total_Days :
                                                                                                                                                        displayMode.equals("Whole Days") ? DisplayMode.Whole_Days :
                                                                                                                                                                displayMode.equals("Total Months") ? DisplayMode.Total_Months :
                                                                                                                                                                        displayMode.equals("Total Years") ? DisplayMode.Total_Years :
                                                                                                                                                                                displayMode.equals("Total Weeks") ? DisplayMode.Total_Weeks :
                                                                                                                                                                                        displayMode.equals("Total Heartbeats") ? DisplayMode.Total_Heartbeats :
                                                                                                                                                                                                displayMode.equals("Total Breaths") ? DisplayMode.Total_Breaths :
                                                                                                                                                                                                        DisplayMode.Summary; // Default to Summary
    }

}
