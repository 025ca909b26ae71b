// Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this class, which Android SDK 35
// lacks; this empty class lets WallpaperManager load under Robolectric. It is not part of the app.
package android.app.wallpaper;

public class WallpaperDescription {
}
