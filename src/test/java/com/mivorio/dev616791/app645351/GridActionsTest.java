/*
 * Checks the grid's long-press menu in every gallery: group 1 sets the wallpaper and group 3
 * shares the photo. The wallpaper tests cover unique copy names, permission granted, denied and
 * explained by a rationale, and the fallbacks when no app takes "Set as". The share test reads the
 * offered stream back through the asset provider.
 */
package com.mivorio.dev616791.app645351;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GridActionsTest extends AppTestSupport {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The menu item id carries the cell's adapter position, which the assertion checks before the
     * item is returned.
     */
    private static MenuItem longPressEntry(MivorioActivity grid, int position, int group) {
        ContextMenu menu = longPress(thumbnailCell(grid, position));
        assertEquals(position, itemOfGroup(menu, group).getItemId());
        return itemOfGroup(menu, group);
    }

    private static void clearPictures() {
        // listFiles returns null when the folder does not exist, and the loop condition allows for
        // that.
        File[] copies = picturesFolder().listFiles();
        for (int i = 0; copies != null && i < copies.length; i++) {
            copies[i].delete();
        }
    }

    @Test
    public void setAsWallpaperCopiesThePhotoUnderAUniqueNameAndOffersTheSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        for (int g = 0; g < GALLERIES.length; g++) {
            clearPictures();
            // The first copy becomes wallpaper.jpg; the second becomes wallpaper1.jpg, whose path
            // is already listed at index 0 here, so row 1 is expected.
            mediaStore.paths.add(new File(picturesFolder(), "wallpaper1.jpg").getAbsolutePath());
            MivorioActivity grid = openGallery(g);
            // Cell positions are 0-based while photo names are 1-based, so position 1 is
            // photo_2.jpg.
            grid.onContextItemSelected(longPressEntry(grid, 1, 1));
            assertSetAsChooserFor(grid, assetFolder(g) + "photo_2.jpg", "wallpaper.jpg");
            grid.onContextItemSelected(longPressEntry(grid, 2, 1));
            assertSetAsChooserFor(grid, assetFolder(g) + "photo_3.jpg", "wallpaper1.jpg");
        }
    }

    @Test
    public void withoutStoragePermissionTheWallpaperWaitsForTheUsersAnswer() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            clearPictures();
            // With no rationale to show, the first tap requests the permission directly, using
            // request code 2.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
            MivorioActivity grid = openGallery(g);
            grid.onContextItemSelected(longPressEntry(grid, 1, 1));
            assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
            assertArrayEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
            // Cleared so that the null check after the denial sees only starts made after that
            // point.
            shadowOf(grid).clearNextStartedActivities();

            grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(grid).getNextStartedActivity());
            assertFalse(new File(picturesFolder(), "wallpaper.jpg").exists());

            // Granting under the same code completes the wallpaper action held from the earlier
            // tap, photo_2.
            grid.onRequestPermissionsResult(2, STORAGE, GRANTED);
            assertSetAsChooserFor(grid, assetFolder(g) + "photo_2.jpg", "wallpaper.jpg");

            // With a rationale due, the dialog comes first, and only its positive button leads to
            // a request.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
            grid = openGallery(g);
            grid.onContextItemSelected(longPressEntry(grid, 0, 1));
            AlertDialog rationale = rationaleShown(grid);
            rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(shadowOf(grid).getLastRequestedPermission());
            grid.onContextItemSelected(longPressEntry(grid, 0, 1));
            rationaleShown(grid).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoSetAsHandlerTheWallpaperPickerOrWallpaperManagerTakesOver() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Starts of intents that no activity resolves now fail, so "Set as" finds no handler and
        // the fallbacks are used.
        shadowOf(app).checkActivities(true);
        for (int g = 0; g < GALLERIES.length; g++) {
            // Reset for each gallery, because assertWallpaperSetDirectly expects to count toasts
            // from zero.
            ShadowToast.reset();
            MivorioActivity grid = openGallery(g);
            grid.onContextItemSelected(longPressEntry(grid, 1, 1));
            assertWallpaperSetDirectly();
        }
        // Once ACTION_SET_WALLPAPER resolves, the picker is started instead of setting the
        // wallpaper directly.
        installWallpaperPicker();
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity grid = openGallery(g);
            grid.onContextItemSelected(longPressEntry(grid, 1, 1));
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity grid = openGallery(g);
            // Group 3 is share; position 2 is photo_3.jpg.
            grid.onContextItemSelected(longPressEntry(grid, 2, 3));
            Intent send = chosen(grid, Intent.ACTION_SEND);
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/" + assetFolder(g) + "photo_3.jpg",
                    stream.toString());
            // The bytes read through the provider must equal the asset itself.
            assertArrayEquals(asset(assetFolder(g) + "photo_3.jpg"), read(app.getContentResolver().openInputStream(stream)));
        }
    }
}
