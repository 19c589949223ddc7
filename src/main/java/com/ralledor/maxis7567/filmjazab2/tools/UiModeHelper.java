/*
 * Classifies the device form factor as a UiModeType. The constructor reads the UI mode type,
 * package manager, battery service and SDK level once. getUiModeType then tries the explicit mode
 * types first, falls back to hardware feature checks for TV-like devices, and otherwise returns
 * NORMAL.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;

public class UiModeHelper {

    private final int modeType;
    private final int sdkInt;
    private final BatteryManager batteryManager;
    private final PackageManager packageManager;

    public UiModeHelper(@NonNull Context context) {
        // Read once here, so later mode changes are not seen by getUiModeType.
        this.modeType = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .getCurrentModeType();
        this.packageManager = context.getPackageManager();
        this.batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        this.sdkInt = Build.VERSION.SDK_INT;
    }

    public UiModeType getUiModeType() {
        if (modeType == Configuration.UI_MODE_TYPE_APPLIANCE) {
            return UiModeType.APPLIANCE;
        }
        if (modeType == Configuration.UI_MODE_TYPE_CAR) {
            return UiModeType.CAR;
        }
        if (modeType == Configuration.UI_MODE_TYPE_DESK) {
            return UiModeType.DESK;
        }
        if (modeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return UiModeType.TV;
        }
        // The watch and VR mode constants are only compared on SDK levels that define them.
        if (sdkInt >= Build.VERSION_CODES.KITKAT_WATCH
                && modeType == Configuration.UI_MODE_TYPE_WATCH) {
            return UiModeType.WATCH;
        }
        if (sdkInt >= Build.VERSION_CODES.O
                && modeType == Configuration.UI_MODE_TYPE_VR_HEADSET) {
            return UiModeType.VR;
        }

        // Otherwise fall back to hardware feature checks for TV-like devices.
        if (isLikelyTelevision()) {
            return UiModeType.TV;
        }

        if (modeType == Configuration.UI_MODE_TYPE_NORMAL) {
            return UiModeType.NORMAL;
        }
        return UiModeType.NORMAL;
    }

    /**
     * Leanback marks a TV on Lollipop and later, and the older television feature marks one before
     * it; otherwise a device counts as TV-like when it reports zero battery capacity, has USB host
     * and Ethernet, and lacks a touchscreen.
     */
    private boolean isLikelyTelevision() {
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP
                && packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return true;
        }
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP
                && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            return true;
        }
        return isBatteryAbsent()
                && packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_ETHERNET)
                && !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * Zero reported capacity counts as no battery; below Lollipop or without a BatteryManager this
     * returns false, so the hardware heuristic never matches there.
     */
    private boolean isBatteryAbsent() {
        return sdkInt >= Build.VERSION_CODES.LOLLIPOP
                && batteryManager != null
                && batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) == 0;
    }
}
