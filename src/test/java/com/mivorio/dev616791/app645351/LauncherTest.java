/*
 * Checks that the launcher Activity000 shows the app name with no up button and lists one entry
 * per gallery, in GALLERIES order. Each entry must be titled from that gallery's _activity_title
 * string, and tapping it must open that gallery's activity.
 */
package com.mivorio.dev616791.app645351;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LauncherTest extends AppTestSupport {

    @Test
    public void theLauncherListsTheGalleriesByTitleAndOpensTheTappedOne() throws Exception {
        Activity000 launcher = launcher();
        assertEquals(launcher.getString(R.string.app_name), ((Toolbar) launcher.findViewById(R.id.toolbar)).getTitle());
        assertNull(((Toolbar) launcher.findViewById(R.id.toolbar)).getNavigationIcon());
        ListAdapter entries = ((ListView) launcher.findViewById(R.id.list)).getAdapter();
        assertEquals(GALLERIES.length, entries.getCount());
        for (int g = 0; g < GALLERIES.length; g++) {
            // The string id is looked up by name at runtime, because it is built from the
            // gallery's class name.
            int title = launcher.getResources().getIdentifier(GALLERIES[g] + "_activity_title", "string", PACKAGE);
            assertEquals(launcher.getString(title), entries.getItem(g).toString());
            Intent opened = tapGallery(launcher, g);
            assertEquals(PACKAGE + "." + GALLERIES[g], opened.getComponent().getClassName());
        }
    }
}
