/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.fendefen.sobertime.notifications;

public abstract class NotificationBase {
}
