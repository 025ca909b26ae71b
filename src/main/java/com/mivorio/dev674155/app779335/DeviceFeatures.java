/*
 * Reports whether setting the wallpaper is ruled out, reaching the running Application through
 * MivorioApplication.getInstance(), which has a value only once that Application's onCreate has
 * run.
 */
package com.mivorio.dev674155.app779335;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets this app do.
 */
public final class DeviceFeatures {

    private DeviceFeatures() {
    }

    /**
     * True when the device has no wallpaper, or does not let this app set it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // isWallpaperSupported exists from API 23 and isSetWallpaperAllowed from API 24, so on
        // older releases each check is skipped and counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }
}
