package com.fendefen.sobertime.models;

import org.joda.time.DateTime;

/**
 * One of CloudActivity's backup slots, numbered from 1.
 */
public class BackupSlot {
    public int slot;
    public boolean isUsed;
    public long databaseVersion;
    /**
     * Where the backed-up unified.db is in the cloud storage.
     */
    public String file;
    public DateTime timestamp;
}
