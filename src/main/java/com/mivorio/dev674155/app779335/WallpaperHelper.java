/*
 * Checks and opens the system's wallpaper routes through intents. It asks the PackageManager of
 * the running Application whether any activity would take each intent.
 */
package com.mivorio.dev674155.app779335;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's ways of setting a wallpaper, besides WallpaperManager.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * True when an activity takes ACTION_ATTACH_DATA for images ("Set as").
     */
    public static boolean prefersAttachIntent() {
        return hasActivityFor(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when the system's wallpaper picker exists.
     */
    public static boolean hasManualFallback() {
        return hasActivityFor(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the system's wallpaper picker, where the user sets the saved copy by hand.
     */
    public static void showManualFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the intent, so
        // hasManualFallback should be checked first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Queries with no flags; an empty list means that no activity would start for the intent.
     */
    private static boolean hasActivityFor(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
