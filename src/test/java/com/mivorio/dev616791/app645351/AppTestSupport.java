package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher screen, as the host does, and walks it as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    static final String PACKAGE = "com.mivorio.dev616791.app645351";
    static final String[] GALLERIES = {"Gallery97429", "Gallery184180", "Gallery184182", "Gallery184183", "Gallery184184"};

    static String assetFolder(int gallery) {
        return GALLERIES[gallery] + "/gallery_" + gallery + "/";
    }

    static String[] array(String name) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        return res.getStringArray(res.getIdentifier(name, "array", PACKAGE));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Glide's worker threads finish while the main looper runs what they post. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    static Activity000 launcher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return (Activity000) start(main.setClassName(PACKAGE, info.activityInfo.name)).get();
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent tapThumbnail(Activity grid, int position) {
        thumbnailCell(grid, position).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    static ActivityController<? extends Activity> openPhoto(int gallery, int position) throws Exception {
        return start(tapThumbnail(openGallery(gallery), position));
    }

    /** The context menu a long press on the view opens. */
    static ContextMenu longPress(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemOfGroup(Menu menu, int group) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }
}
