/*
 * Form factors reported by UiModeHelper, with NORMAL as its fallback.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

public enum UiModeType {
    NORMAL,
    DESK,
    CAR,
    TV,
    APPLIANCE,
    WATCH,
    VR;
}
