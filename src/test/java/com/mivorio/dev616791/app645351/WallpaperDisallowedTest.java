/*
 * Checks that once the wallpaper manager reports setting wallpaper as not allowed, no wallpaper
 * entry appears in the grid's long-press menu or in the pager's toolbar and long-press menus. The
 * share entry in group 3 and the captions item must stay present. Even a wallpaper entry forced
 * through by hand must set nothing.
 */
package com.mivorio.dev616791.app645351;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The index screens read the policy when their classes load, so this class runs in a JVM of its own.
 */
public class WallpaperDisallowedTest extends AppTestSupport {

    @Test
    public void aDeviceThatDisallowsWallpapersShowsNoWallpaperEntriesAndSetsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        // The policy is set before any screen opens, since the screens read it when their classes
        // load.
        shadowOf(wallpaperManager).setIsSetWallpaperAllowed(false);
        // The permission is granted, so any refusal can only come from the policy.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A hand-built item with id 1 in group 1 stands for the set-as-wallpaper entry, so
        // onContextItemSelected can be called even though the menu leaves that entry out.
        RoboMenuItem wallpaperEntry = new RoboMenuItem(1);
        wallpaperEntry.setGroupId(1);

        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity grid = openGallery(g);
            ContextMenu gridMenu = longPress(thumbnailCell(grid, 1));
            assertNull(itemOfGroup(gridMenu, 1));
            assertNotNull(itemOfGroup(gridMenu, 3));
            grid.onContextItemSelected(wallpaperEntry);
            assertNull(shadowOf(grid).getNextStartedActivity());

            Activity screen = start(tapThumbnail(grid, 1)).get();
            Menu options = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            assertNull(options.findItem(R.id.set_as_wallpaper));
            assertNotNull(options.findItem(R.id.captions));
            assertNull(itemOfGroup(longPressPhoto(screen), 1));
            // Clicking the absent toolbar item and selecting the hand-built entry must both start
            // nothing.
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            screen.onContextItemSelected(wallpaperEntry);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // No copy may be written to the pictures folder, and the system wallpaper bitmap must stay
        // unset.
        assertFalse(new File(picturesFolder(), "wallpaper.jpg").exists());
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
