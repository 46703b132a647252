package com.fendefen.sobertime;

/**
 * How an addiction's clean time is shown, in the order of R.array.display_modes.
 */
public enum DisplayMode {
    Summary,
    Since,
    Total_Years,
    Total_Months,
    Total_Weeks,
    Total_Days,
    Whole_Days,
    Total_Hours,
    Total_Minutes,
    Total_Seconds,
    Total_Heartbeats,
    Total_Breaths
}
