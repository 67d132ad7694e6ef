package android.app.wallpaper;

/**
 * Empty stand-in for an SDK 36 class that android-all 15 lacks. Robolectric 4.18.1's shadow of
 * WallpaperManager names it, so without it WallpaperManager fails to load on SDK 35
 * (NoClassDefFoundError). Test class path only.
 */
public final class WallpaperDescription {
}
