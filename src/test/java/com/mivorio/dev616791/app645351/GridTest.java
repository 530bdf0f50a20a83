/*
 * For every gallery in GALLERIES, checks that the grid screen shows a toolbar titled from its
 * manifest label, a RecyclerView grid whose column count and cell size are derived from the
 * display, and thumbnails that finish loading. It also checks that the up button returns to the
 * launcher and that tapping a thumbnail opens the pager at that photo. Screens are opened and
 * probed through the AppTestSupport helpers openGallery, thumbnailCell, tapThumbnail, array and
 * waitFor.
 */
package com.mivorio.dev616791.app645351;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GridTest extends AppTestSupport {

    @Test
    public void eachGalleryShowsItsThumbnailsInAGridSizedFromTheDisplayAndGoesUpToTheLauncher() throws Exception {
        // Each gallery index is opened fresh and put through the same checks.
        for (int g = 0; g < GALLERIES.length; g++) {
            final MivorioActivity grid = openGallery(g);
            assertEquals(PACKAGE + "." + GALLERIES[g], grid.getClass().getName());
            Toolbar toolbar = (Toolbar) grid.findViewById(R.id.toolbar);
            // The expected title is the activity's manifest label, loaded through the package
            // manager, not a string resource.
            assertEquals(grid.getPackageManager().getActivityInfo(grid.getComponentName(), 0).loadLabel(grid.getPackageManager()), toolbar.getTitle());

            Display display = ((WindowManager) grid.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cell size is a third of the shorter display side, using integer division. On a
            // 480x800 display, size = min(160, 266) = 160 and columns = ceil(480/160) = 3. On
            // 800x480, size = min(266, 160) = 160 and columns = ceil(800/160) = 5.
            int size = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            int columns = (int) Math.ceil((double) display.getWidth() / size);
            RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            // The grid holds one item per entry of the gallery's _photo_index_files array
            // resource.
            assertEquals(array(GALLERIES[g] + "_photo_index_files").length, recycler.getAdapter().getItemCount());
            assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            // Cell 1 is used so that cell 0 sits to its left for the gap check below.
            final ImageView thumbnail = (ImageView) thumbnailCell(grid, 1).findViewById(R.id.thumbnail);
            // Thumbnails are square with side display width / columns; for 480 px and 3 columns
            // that is 160 px.
            assertEquals(display.getWidth() / columns, thumbnail.getLayoutParams().width);
            assertEquals(display.getWidth() / columns, thumbnail.getLayoutParams().height);
            // The gap between neighbouring cells is 4 dp truncated to pixels; at density 1.5 that
            // is 6 px.
            assertEquals((int) (4 * grid.getResources().getDisplayMetrics().density),
                    thumbnailCell(grid, 1).getLeft() - thumbnailCell(grid, 0).getRight());

            // Images load asynchronously, so the test waits until a drawable is set before
            // checking the view.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return thumbnail.getDrawable() != null;
                }
            });
            assertNull(thumbnail.getTag());

            assertNotNull(toolbar.getNavigationIcon());
            // Simulates the up button through android.R.id.home; the next started activity must be
            // the launcher, Activity000.
            grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertEquals(Activity000.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tappingAThumbnailOpensThePagerAtThatPhoto() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Intent open = tapThumbnail(openGallery(g), 2);
            // The pager's class name is the gallery's class name with _Content appended.
            assertEquals(PACKAGE + "." + GALLERIES[g] + "_Content", open.getComponent().getClassName());
            // The tapped position travels in the index_position extra; the default of -1 makes a
            // missing extra fail the check.
            assertEquals(2, open.getIntExtra("index_position", -1));
            // FLAG_ACTIVITY_CLEAR_TOP must be set on the intent that opens the pager.
            assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void glideTakesItsConfigurationFromTheManifestAndDecodesArgb8888() throws Exception {
        final MivorioActivity grid = openGallery(0);
        final ImageView thumbnail = (ImageView) thumbnailCell(grid, 0).findViewById(R.id.thumbnail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.getDrawable() != null;
            }
        });
        // The decoded bitmap must use ARGB_8888 and be exactly 64 px wide.
        Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        assertEquals(64, bitmap.getWidth());
    }
}
