/*
 * For every gallery, checks the photo pager screen that a thumbnail tap opens: its start position,
 * page margin, titles and captions, and the captions toggle across swipes and recreation. It also
 * checks sharing through the app's file provider, set-as-wallpaper with and without storage
 * permission or a handler, and the detail theme. Screens come from openPhoto in AppTestSupport.
 * Actions are driven either through the toolbar menu or by long-pressing the photo and selecting a
 * context item by its group. Permission grants, rationale flags and activity checking are set on
 * the shared application's shadows, so each test sets what it needs before opening screens.
 */
package com.mivorio.dev616791.app645351;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagerTest extends AppTestSupport {
    /**
     * The single storage permission behind the wallpaper path, in the array form that
     * onRequestPermissionsResult takes.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the caption panel's visibility on the page fragment at that position, which the pager
     * must already have created.
     */
    private static boolean captionShown(Activity screen, int position) {
        return page(screen, position).getView().findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void thePagerStartsAtTheTappedPhotoAndSwipingKeepsTheCaptionState() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            final Activity screen = openPhoto(g, 2).get();
            assertEquals(PACKAGE + "." + GALLERIES[g] + "_Content", screen.getClass().getName());
            assertEquals(screen.getTitle(), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
            assertEquals(2, pager(screen).getCurrentItem());
            // The page margin is 16 dp converted to whole pixels; at density 2 that is 32.
            assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, screen.getResources().getDisplayMetrics()),
                    pager(screen).getPageMargin());
            View page = page(screen, 2).getView();
            // A page's title and caption are the entries at its own index in the gallery's
            // _photo_titles and _photo_captions arrays.
            assertEquals(array(GALLERIES[g] + "_photo_titles")[2], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
            assertEquals(array(GALLERIES[g] + "_photo_captions")[2], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
            final ImageView photo = (ImageView) page.findViewById(R.id.photo);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return photo.getDrawable() != null;
                }
            });

            shadowOf(screen).clickMenuItem(R.id.captions);
            // Forces page 1's captions on, out of step with the toggle just turned off, so the
            // swipe below can show whether the screen re-applies its own state.
            page(screen, 1).setCaptionsVisible(true, false);
            assertTrue(captionShown(screen, 1));
            pager(screen).setCurrentItem(1, false);
            // Lets the pager's pending page change run before the check.
            idle();
            // Becoming the current page brings page 1 back in line with the screen's captions-off
            // state.
            assertFalse(captionShown(screen, 1));
        }
    }

    @Test
    public void theCaptionsToggleIsKeptWhenTheScreenIsRecreated() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            ActivityController<? extends Activity> controller = openPhoto(g, 2);
            Activity screen = controller.get();
            assertTrue(captionShown(screen, 2));
            shadowOf(screen).clickMenuItem(R.id.captions);
            // The toggle hides captions both on the current page and on the neighbouring page
            // already created.
            assertFalse(captionShown(screen, 2));
            assertFalse(captionShown(screen, 1));

            // After recreation the off state must survive, and toggling again must turn captions
            // on for page 0 and its neighbour.
            screen = controller.recreate().get();
            idle();
            pager(screen).setCurrentItem(0, false);
            idle();
            assertFalse(captionShown(screen, 0));
            shadowOf(screen).clickMenuItem(R.id.captions);
            assertTrue(captionShown(screen, 0));
            assertTrue(captionShown(screen, 1));
        }
    }

    @Test
    public void shareFromTheToolbarAndTheLongPressSendsACopyThroughTheFileProvider() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity screen = openPhoto(g, 1).get();
            assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share).getIcon());
            shadowOf(screen).clickMenuItem(R.id.share);
            // Position 1 shares photo_2.jpg: positions count from zero while the file names count
            // from one.
            assertSharedThroughFileProvider(screen, assetFolder(g) + "photo_2.jpg");

            pager(screen).setCurrentItem(0, false);
            idle();
            // Context items in group 3 are the share entry.
            screen.onContextItemSelected(itemOfGroup(longPressPhoto(screen), 3));
            assertSharedThroughFileProvider(screen, assetFolder(g) + "photo_1.jpg");
        }

        // Storage that takes no copy: the toolbar share offers nothing and the screen stays up.
        File filesDir = app.getFilesDir();
        // Empties the files directory so that it can be deleted in the next step.
        for (File copy : filesDir.listFiles()) {
            copy.delete();
        }
        // Replaces the files directory with an ordinary file of the same name, so no copy can be
        // written there.
        assertTrue(filesDir.delete() && filesDir.createNewFile());
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity screen = openPhoto(g, 1).get();
            shadowOf(screen).clickMenuItem(R.id.share);
            // With no copy possible, sharing must start no activity, while the screen itself stays
            // open.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    private void assertSharedThroughFileProvider(Activity screen, String assetPath) throws Exception {
        // chosen returns the intent wrapped in the chooser that the screen started with the given
        // action.
        Intent send = chosen(screen, Intent.ACTION_SEND);
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's own provider, whose authority is the package name
        // plus .provider.
        assertEquals(PACKAGE + ".provider", stream.getAuthority());
        // The bytes read back through the content resolver must match the asset exactly, so the
        // provider serves a full copy.
        assertArrayEquals(asset(assetPath), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperFromTheMenuAndTheLongPressSetsTheCurrentPhoto() throws Exception {
        // With the permission granted in advance, the wallpaper path goes straight to the chooser.
        shadowOf(app).grantPermissions(STORAGE);
        for (int g = 0; g < GALLERIES.length; g++) {
            // Empties the pictures folder at the start of each gallery round, so copy names
            // restart: the first copy is wallpaper.jpg and the second in the same round is
            // wallpaper1.jpg.
            File[] copies = picturesFolder().listFiles();
            for (int i = 0; copies != null && i < copies.length; i++) {
                copies[i].delete();
            }
            Activity screen = openPhoto(g, 2).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            // Position 2 shows photo_3.jpg, so its copy must be the first one, wallpaper.jpg.
            assertSetAsChooserFor(screen, assetFolder(g) + "photo_3.jpg", "wallpaper.jpg");
            pager(screen).setCurrentItem(0, false);
            idle();
            // Context items in group 1 are the set-as-wallpaper entry.
            screen.onContextItemSelected(itemOfGroup(longPressPhoto(screen), 1));
            assertSetAsChooserFor(screen, assetFolder(g) + "photo_1.jpg", "wallpaper1.jpg");
        }
    }

    @Test
    public void withoutStoragePermissionThePagerAsksFirstAndSetsOnlyWhenGranted() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // With no rationale due, the first tap requests the permission at once, using request
            // code 2.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
            Activity screen = openPhoto(g, 1).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
            // Drops activities started so far, so the null check after the denial only sees what
            // the denial itself starts.
            shadowOf(screen).clearNextStartedActivities();
            screen.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(screen).getNextStartedActivity());
            screen.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_ATTACH_DATA, chosen(screen, Intent.ACTION_ATTACH_DATA).getAction());

            // With a rationale due, a dialog comes first, and only its positive button leads on to
            // the request with code 2.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
            screen = openPhoto(g, 1).get();
            screen.onContextItemSelected(itemOfGroup(longPressPhoto(screen), 1));
            AlertDialog rationale = rationaleShown(screen);
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoSetAsHandlerThePagerUsesTheWallpaperPickerOrWallpaperManager() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Makes starting an activity fail when nothing resolves the intent, so the set-as intent
        // finds no handler.
        shadowOf(app).checkActivities(true);
        for (int g = 0; g < GALLERIES.length; g++) {
            // Clears toasts from the previous round before this gallery's check.
            ShadowToast.reset();
            Activity screen = openPhoto(g, 0).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            // Without any handler, the screen must set the wallpaper directly through the
            // wallpaper manager.
            assertWallpaperSetDirectly();
        }
        // Once a wallpaper picker is installed, the screen opens it with ACTION_SET_WALLPAPER
        // instead.
        installWallpaperPicker();
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity screen = openPhoto(g, 0).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void detailScreensUseThePinnedDetailStyle() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity screen = openPhoto(g, 0).get();
            TypedValue background = new TypedValue();
            screen.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
            // The window background must resolve to the detail_pinned_no_image colour, and the
            // toolbar must show no up icon.
            assertEquals(ContextCompat.getColor(screen, R.color.detail_pinned_no_image), background.data);
            assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon());
        }
    }
}
