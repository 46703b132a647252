package com.fendefen.sobertime.models;

/**
 * One row of unified.db's goals table.
 */
public class Goal {
    public String id;
    /**
     * Clean time, in seconds, at which the goal is reached.
     */
    public int duration;
    public String addictionId;
    public String name;
    public String type;
    public boolean standard;
    /**
     * A number unique to the goal, which its alarm's request code is built from.
     */
    public int incrementalId;
    public String badge;
}
