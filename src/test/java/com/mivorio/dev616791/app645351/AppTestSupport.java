/*
 * Base for Robolectric tests that drive the app the way a user does. Before each test it registers
 * a media-store test provider. It then starts the launcher activity found in the manifest, taps a
 * gallery row or a thumbnail and starts whatever intent that tap recorded, so each screen is
 * reached along the real path. Other helpers build context menus, read asset and file bytes, and
 * check the share chooser, the direct wallpaper set and the storage rationale dialog.
 */
package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher screen, as the host does, and walks it as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    static final String PACKAGE = "com.mivorio.dev616791.app645351";
    /**
     * Index g here must match row g of the launcher list, since tapGallery clicks by position
     * while assetFolder names the folder by the same index.
     */
    static final String[] GALLERIES = {"Gallery97429", "Gallery184180", "Gallery184182", "Gallery184183", "Gallery184184"};

    /** The device's media store, installed before each test. */
    LegacyMediaStore mediaStore;

    @Before
    public void installMediaStore() {
        // Registering under MediaStore.AUTHORITY sends the app's media-store calls to this test
        // provider, whose paths list gives the expected row numbers.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    static String assetFolder(int gallery) {
        // For example, gallery 1 gives "Gallery184180/gallery_1/".
        return GALLERIES[gallery] + "/gallery_" + gallery + "/";
    }

    static String[] array(String name) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // The array is looked up by name, so tests can read resources of the app package without a
        // compiled R reference.
        return res.getStringArray(res.getIdentifier(name, "array", PACKAGE));
    }

    static void idle() {
        // Runs every task posted to the main looper so far, such as work the activity queued
        // during startup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Glide's worker threads finish while the main looper runs what they post. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, 20 ms apart (about 10 seconds), then checks once more so that a
        // timeout fails with "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    static ActivityController<? extends Activity> startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        // Takes the first matching activity; if the manifest declares none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(PACKAGE, info.activityInfo.name));
    }

    static Activity000 launcher() throws Exception {
        return (Activity000) startLauncher().get();
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must name an explicit component, because its class is loaded by that name.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume so that it is ready for taps.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static Intent tapGallery(Activity000 launcher, int gallery) {
        ((ListView) launcher.findViewById(R.id.list)).performItemClick(null, gallery, gallery);
        return shadowOf(launcher).getNextStartedActivity();
    }

    static MivorioActivity openGallery(int gallery) throws Exception {
        return (MivorioActivity) start(tapGallery(launcher(), gallery)).get();
    }

    static View thumbnailCell(Activity grid, int position) {
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // Only cells that the RecyclerView has laid out have a view holder; for any other position
        // this returns null and the next call fails.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent tapThumbnail(Activity grid, int position) {
        thumbnailCell(grid, position).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    static ActivityController<? extends Activity> openPhoto(int gallery, int position) throws Exception {
        // Launcher, then gallery grid, then photo screen, each started from the intent the
        // previous tap recorded.
        return start(tapThumbnail(openGallery(gallery), position));
    }

    static PhotoViewPager pager(Activity screen) {
        return (PhotoViewPager) screen.findViewById(R.id.pager);
    }

    /** The page the pager holds at that position. */
    static PhotoViewerFragment page(Activity screen, int position) {
        PhotoViewPager pager = pager(screen);
        // FragmentStatePagerAdapter returns the fragment it already holds for a position, which
        // makes instantiateItem usable as a lookup here.
        return (PhotoViewerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    static ContextMenu longPressPhoto(Activity screen) {
        // The current page must already have its view, or getView is null.
        return longPress(page(screen, pager(screen).getCurrentItem()).getView().findViewById(R.id.photo));
    }

    /** The context menu a long press on the view opens. */
    static ContextMenu longPress(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // createContextMenu fills the menu through the context-menu listener registered on the
        // view, which is how the screen's own entries appear.
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemOfGroup(Menu menu, int group) {
        // Returns the first item in the group, or null when the group has no items.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream once it has been read to the end.
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static File picturesFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dichos y Refranes");
    }

    /** The chooser the activity started last, and the intent it offers. */
    static Intent chosen(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, offered.getAction());
        return offered;
    }

    /** The photo was copied to Pictures/Dichos y Refranes under that name and offered to "Set as". */
    void assertSetAsChooserFor(Activity activity, String assetPath, String copyName) throws IOException {
        Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        File copy = new File(picturesFolder(), copyName);
        assertArrayEquals(asset(assetPath), read(new java.io.FileInputStream(copy)));
        // Media-store rows are the 1-based positions in the provider's paths list, so a path at
        // index 1 is expected as row 2.
        int row = mediaStore.paths.indexOf(copy.getAbsolutePath()) + 1;
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(row)), attach.getData());
    }

    /** Lets ACTION_SET_WALLPAPER resolve, as where the system has a wallpaper picker. */
    static void installWallpaperPicker() {
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        // Placeholder names whose only role is to let the intent resolve.
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "com.example.picker.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
    }

    /** No app took the photo: WallpaperManager set it, and the change broadcast brings the toast. */
    static void assertWallpaperSetDirectly() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast appears before the broadcast, which shows that the toast comes from the change
        // broadcast and not from setting the bitmap.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** The storage rationale the activity shows; nothing has been requested yet. */
    static android.support.v7.app.AlertDialog rationaleShown(Activity activity) {
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((android.widget.TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The rationale appears before any permission request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        return rationale;
    }
}
