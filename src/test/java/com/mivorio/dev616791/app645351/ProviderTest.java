/*
 * Checks, from the resolver side, the content provider that serves assets under a URI made of its
 * authority followed by an asset path. For a present asset it checks opening, typed opening, the
 * MIME type and a metadata query; for a missing one it checks the errors and the reduced set of
 * columns.
 */
package com.mivorio.dev616791.app645351;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ProviderTest extends AppTestSupport {
    /**
     * Asset paths are appended directly after this authority to form each URI.
     */
    private static final String AUTHORITY = "content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/";

    @Test
    public void theAssetProviderServesSharedPhotosToOtherApps() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int g = 0; g < GALLERIES.length; g++) {
            // g % 3 + 1 cycles through photo_1 to photo_3: gallery 0 uses photo_1, gallery 1
            // photo_2, and gallery 4 photo_2 again.
            String path = assetFolder(g) + "photo_" + (g % 3 + 1) + ".jpg";
            Uri uri = Uri.parse(AUTHORITY + path);
            byte[] photo = asset(path);

            AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r");
            // The reported length must equal the asset's byte count.
            assertEquals(photo.length, file.getLength());
            assertArrayEquals(photo, read(file.createInputStream()));
            assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
            assertEquals("image/jpeg", resolver.getType(uri));

            Cursor row = resolver.query(uri, null, null, null, null);
            // Column order is fixed as name, size, MIME type, data, and both the name and the data
            // columns hold only the last path segment.
            assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA), Arrays.asList(row.getColumnNames()));
            assertTrue(row.moveToFirst());
            assertEquals(uri.getLastPathSegment(), row.getString(0));
            assertEquals(photo.length, row.getLong(1));
            assertEquals("image/jpeg", row.getString(2));
            assertEquals(uri.getLastPathSegment(), row.getString(3));
        }
    }

    @Test
    public void aMissingAssetIsReportedAsNotFoundAndListedWithoutASize() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // photo_9.jpg is expected to be absent from the first gallery's folder.
        Uri missing = Uri.parse(AUTHORITY + assetFolder(0) + "photo_9.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Both open calls must fail with the same message, which carries the full URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        Cursor row = resolver.query(missing, null, null, null, null);
        // For a missing asset the SIZE column is left out rather than filled, while the name is
        // still reported.
        assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA), Arrays.asList(row.getColumnNames()));
        assertTrue(row.moveToFirst());
        assertEquals("photo_9.jpg", row.getString(0));
    }
}
