package com.fendefen.sobertime.models;

/**
 * Request and result codes of the older screens.
 */
public class RequestCodes {
    public static final int ADD_ADDICTION = 1;
    public static final int EDIT_ADDICTION = 2;
    public static final int DISPLAY_UPDATED = 3;
    public static final int PICK_IMAGE = 4;
    public static final int CLOUD_SYNC_DONE = 5;
}
