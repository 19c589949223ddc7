/*
 * Carries a single notification flag, which is false until set.
 */
package com.ralledor.maxis7567.filmjazab2.model;

public class Setting {
    public boolean newNotification = false;
}
