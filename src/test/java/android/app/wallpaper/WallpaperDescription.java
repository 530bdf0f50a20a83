package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its method
 * signatures; SDK 35 has none, so the shadow cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
