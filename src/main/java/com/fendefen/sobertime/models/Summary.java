package com.fendefen.sobertime.models;

/**
 * A span of time broken down into calendar years and months, then days, hours, minutes and
 * seconds.
 */
public class Summary {
    public long years;
    public long months;
    public long days;
    public long hours;
    public long minutes;
    public long seconds;
}
