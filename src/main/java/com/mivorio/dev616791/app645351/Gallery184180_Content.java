/*
 * Shows a swipeable gallery of photos bundled as app assets, where the asset file names, titles
 * and captions come from three parallel string-array resources indexed by page position.
 * PhotoPagerAdapter builds one PhotoViewerFragment per page and keeps weak references to live
 * pages, so the caption toggle in the options menu can reach pages that are off screen. To set a
 * wallpaper, the code checks the storage-write permission, copies the asset into the public
 * Pictures directory, registers it with the media store and hands its content URI to a "set as"
 * chooser, or streams the asset into WallpaperManager. Sharing copies the asset into private files
 * and sends it through a file-provider URI. The caption visibility flag is the only state saved
 * across recreation, and a wallpaper-changed receiver lives from onCreate to onDestroy.
 */
package com.mivorio.dev616791.app645351;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the pager's own page-change listener, so scrolling and selection keep the captions of
 * visible fragments in step with captionState.
 */
public class Gallery184180_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * FragmentStatePagerAdapter destroys and rebuilds fragments as pages leave and re-enter range,
     * so fragmentRefs is how the activity reaches pages that currently exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to the fragment most recently instantiated for it. Weak references
         * keep the map from holding destroyed fragments alive. Entries are cleared but never
         * removed, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref;
            // Clearing the reference when the page is destroyed lets the caption loop in
            // onOptionsItemSelected skip that page before the fragment is garbage collected.
            ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }

        }

        @Override
        public int getCount() {
            Resources res = getResources();
            String resource[] = res
                    .getStringArray(R.array.Gallery184180_photo_files);
            // The page count comes only from the file array; the title and caption arrays are read
            // at the same index in getItem, so each needs at least this many entries.
            return resource.length;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String photoPaths[] = res
                        .getStringArray(R.array.Gallery184180_photo_files);
                String photoTitles[] = res
                        .getStringArray(R.array.Gallery184180_photo_titles);
                String photoCaptions[] = res
                        .getStringArray(R.array.Gallery184180_photo_captions);
                if (photoPaths != null && photoTitles != null
                        && photoCaptions != null) {
                    // Builds the page from the full asset path, for example "a.jpg" becomes
                    // "Gallery184180/gallery_1/a.jpg". It also passes the current captionState, so
                    // a page built after a toggle starts with the caption visibility the user last
                    // chose.
                    fragment = PhotoViewerFragment.newInstance(PHOTO_PATH + photoPaths[i],
                            photoTitles[i], photoCaptions[i], captionState,
                            imageCache);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment the adapter already holds for this position, or builds one
            // through getItem; updateFragmentCaption relies on this to reach a page's fragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                // The cast holds because getItem only produces PhotoViewerFragment instances.
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = null;
                ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Replacing the entry keeps the map pointing at the newest fragment for the
                // position.
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return fragment;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. The wallpaperPending flag limits the success toast to
     * changes started through WallpaperManager in this activity. Changes made through the chooser
     * route or by other apps show nothing.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Resetting the flag means one successful set produces one toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Shared by all instances; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    int selectedPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int storagePermissionRequestCode;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the instance is built. It gates the wallpaper menu items and both wallpaper
     * routes.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private ImageCache imageCache = null;
    /**
     * Prefix joined to every entry of the file array to form an asset path.
     */
    private static final String PHOTO_PATH = "Gallery184180/gallery_1/";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMS_FOR_WALLPAPER_REQUEST = 2;

    private Uri exportPhoto(int position, boolean wallpaper) {
        Uri result = null;
        String photoPath = getPhotoAssetPath(position);
        if (photoPath != "") {
            Uri imageUri = Uri.parse(photoPath);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                // The extension is everything from the last dot, so "a.b.png" gives ".png"; a name
                // without a dot gets ".jpg".
                String fileExt = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                if (wallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File dir;
                // The FROYO-and-later branch asks the platform for the public Pictures folder, and
                // older builds join the external storage root and Pictures by hand; both put the
                // subfolder under Pictures.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    File sdCardPath = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir = new File(sdCardPath, File.separator + "Dichos y Refranes");
                } else {
                    String sdCardPath = Environment.getExternalStorageDirectory()
                            + File.separator + Environment.DIRECTORY_PICTURES;
                    dir = new File(sdCardPath, File.separator + "Dichos y Refranes");
                }
                // mkdirs also creates missing parents. If the folder still can't be made, opening
                // the output file throws inside the try below.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filePath = dir.getAbsolutePath();
                File imageFile = null;
                if (filePath != null) {
                    filePath = uniqueFileUrl(filePath, fileName, fileExt);
                }
                if (filePath != null) {
                    result = Uri.parse(filePath);
                    if (result != null) {
                        imageFile = new File(result.getPath());
                    }
                }
                if (imageFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset throws IOException here and lands in the catch.
                        final AssetFileDescriptor assetFileDescriptor = getResources()
                                .getAssets().openFd(photoPath);

                        copyAssetToFile(assetFileDescriptor, imageFile);
                        // Asks the media scanner to index the new file so the media store and
                        // gallery apps can see it; it is sent only after the copy completes.
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                result);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file before telling the user the operation
                        // failed.
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks up the media-store row whose DATA column equals the file's absolute path and returns
     * its content URI. For example, row id 42 gives EXTERNAL_CONTENT_URI + "/42". If no row
     * matches but the file exists, it inserts a row holding just the path and returns the new URI;
     * otherwise it returns null. The cursor is closed on both branches.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // The scan broadcast from exportPhoto is handled asynchronously, so the row may not
            // exist yet. Inserting one gives the chooser a URI right away.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUrl(String directoryPath, String fileName,
                                        String fileExt) {
        String newFileName = fileName + fileExt;
        File newFile = new File(directoryPath, newFileName);
        int n = 0;
        while (newFile.exists()) {
            n += 1;
            newFileName = fileName + n + fileExt;
            newFile = new File(directoryPath, newFileName);
        }

        return "file://" + directoryPath + File.separator
                + newFileName;
    }

    /**
     * The copy runs in 8 KB chunks. Errors are logged and rethrown so exportPhoto skips the
     * media-scan broadcast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd,
                                        File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int length;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last bytes, so an error there is rethrown
            // and treated as a failed copy.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Entry point for both wallpaper menu items. When WRITE_EXTERNAL_STORAGE is already granted,
     * it sets the current page as wallpaper at once. Otherwise it requests the permission, and
     * onRequestPermissionsResult finishes after a grant. If the system says a rationale is due,
     * the dialog appears first and the request goes out only on OK.
     */
    private void setWallpaperWithPermission() {
        storagePermissionRequestCode = STORAGE_PERMS_FOR_WALLPAPER_REQUEST;
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // OK and Cancel share this listener, so this check is what keeps
                                // Cancel from requesting the permission.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat
                                            .requestPermissions(
                                                    Gallery184180_Content.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    storagePermissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_PERMS_FOR_WALLPAPER_REQUEST);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    private boolean captionState = true, wallpaperPending = false;

    /**
     * The bounds check drops position + 1 past the last page from onPageScrolled, and any position
     * when there are no photos. duringToggle is passed through to the fragment and is true only
     * for the page toggled from the options menu.
     */
    private void updateFragmentCaption(int position, boolean enabled,
                                       boolean duringToggle) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(enabled, duringToggle);
            }
        }
    }

    /**
     * Both buttons route to the same listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(String prompt,
                                         DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond-timestamp name
     * that keeps the asset's extension, for example "x.png" becomes "<millis>.png". It returns an
     * ACTION_SEND intent whose stream extra is a file-provider content URI. It returns null when
     * sharing is off, the position has no asset, or any step of the copy or URI lookup throws.
     */
    private Intent buildShareIntent(int position) {
        Intent sharingIntent = null;
        if (shareEnabled) {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            String photoPath = getPhotoAssetPath(position);
            if (photoPath != "") {
                String imageExt = photoPath.contains(".") ? photoPath.substring(photoPath.lastIndexOf(".")) : ".jpg";
                String newImageName = System.currentTimeMillis() + imageExt;
                File imageFile = new File(getFilesDir(), newImageName);
                try (InputStream is = getAssets().open(photoPath);
                        FileOutputStream fout = new FileOutputStream(imageFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer, 0, 1024)) > 0) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                    is.close();
                    Context context = getApplicationContext();
                    // The authority is the package name plus ".provider"; it has to match the
                    // authority of the file provider declared for this package.
                    String authority = getPackageName() + ".provider";
                    Uri localUri = FileProviderWrapper.getUriForFile(context, authority,
                            imageFile);
                    // This flag grants the receiving app read access to the content URI.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM,
                            localUri);

                } catch (Exception e) {
                    sharingIntent = null;
                }
            } else {
                sharingIntent = null;
            }
        }
        return sharingIntent;
    }

    /**
     * Wraps the send intent in a chooser titled with share_using. A null intent yields null, and
     * both callers then skip startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent chooserIntent = null;
        if (shareEnabled) {
            Intent intent = buildShareIntent(position);
            if (intent != null) {
                chooserIntent = Intent.createChooser(intent,
                        getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

    /**
     * Returns PHOTO_PATH plus the file entry at index, or the empty string for an out-of-range
     * index or a blank entry. Callers treat the empty string as no photo. With a 3-entry array,
     * index 3 gives "".
     */
    private String getPhotoAssetPath(final int index) {
        Resources res = getResources();
        String[] photoPaths = res
                .getStringArray(R.array.Gallery184180_photo_files);
        String photoPath = "";
        if (index >= 0 && index < photoPaths.length
                && !"".equals(photoPaths[index])) {
            photoPath = PHOTO_PATH + photoPaths[index];
        }
        return photoPath;
    }

    /**
     * On Gingerbread and later, or when WallpaperSupport.useChooser() is true, it takes the
     * export-and-chooser route. Otherwise it streams the asset straight into WallpaperManager.
     */
    @SuppressLint("NewApi")
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperSupport.useChooser()) {
                setWallpaperViaIntent(index);
            } else {
                String photoPath = getPhotoAssetPath(index);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the resulting ACTION_WALLPAPER_CHANGED broadcast
                        // shows the success toast; the catch clears it again.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets()
                                .open(photoPath);
                        WallpaperManager wm = WallpaperManager
                                .getInstance(this);
                        wm.setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(
                                this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo as a "wallpaper" file, resolves its media-store content URI and offers it
     * through an ACTION_ATTACH_DATA chooser with read and write grants on the URI. If no activity
     * can take the chooser, WallpaperSupport's fallback runs when one exists; otherwise the asset
     * is streamed into WallpaperManager.
     */
    private void setWallpaperViaIntent(int index) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoAssetPath(index);
            if (photoPath != "") {
                // wallpaperEnabled is true inside this branch, so the export always uses the
                // "wallpaper" file name.
                Uri uri = exportPhoto(index, wallpaperEnabled);
                File wallpaperFile = new File(uri.getPath());
                Uri wallpaperUri = findMediaUri(this, wallpaperFile);
                if (wallpaperUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(
                            intent,
                            getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Uses the same pending-flag handling as setWallpaper, so
                                        // the broadcast receiver reports success and a failure
                                        // clears the flag.
                                        wallpaperPending = true;
                                        InputStream is = getResources()
                                                .getAssets()
                                                .open(photoPath);
                                        WallpaperManager wm = WallpaperManager
                                                .getInstance(Gallery184180_Content.this);
                                        wm.setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(
                                                Gallery184180_Content.this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Applies the caption state to page position and to position + 1, the two pages that can show
     * at once. An out-of-range position + 1 is ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both calls pass duringToggle false because scrolling only re-applies the current state.
        updateFragmentCaption(position, captionState, false);
        updateFragmentCaption(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentView = null;
        // Re-applies captionState to the page that has just been selected.
        updateFragmentCaption(position, captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery184180_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles from the base class to their pinned counterparts and
     * passes any other style through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resource = super.getDetailOverridesResId();
        if (resource == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resource = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resource == R.style.DetailOverrides_UnpinnedNoImage) {
            resource = R.style.DetailOverrides_PinnedNoImage;
        }
        return resource;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: 1 is wallpaper and 3 is share.
     * Group 2 is consumed without action, and any other group goes to the base class. Every
     * handled case acts on the pager's current page.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // handle wallpaper menu item
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // handle share menu item
                    if (shareEnabled) {
                        Intent sharingIntent = createShareChooser(index);
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The caption state is settled before the adapter exists so
        // the first fragments are built with it. The adapter is attached before setCurrentItem so
        // the requested index lands on a real page.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery184180_activity_title);

        if (savedInstanceState != null) {
            // Uses the saved value, or true if the key is missing; a fresh start takes
            // captionsEnabled instead.
            captionState = savedInstanceState.getBoolean(
                    "CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }
        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangeReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32.
        int dimension = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(dimension);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        int index = -1;
        if (useIntentIndex) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
        }
        // -1 means the extra was absent or useIntentIndex is off, and the pager stays on page 0.
        if (index != -1) {
            pager.setCurrentItem(index, false);
        }
        LinearLayout adBlock = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this call for the same layout.
        AdLoader.loadAd(this, adBlock, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The group ids 1 and 3 are the values onContextItemSelected switches on; item ids are all
        // 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the inflated captions and wallpaper items when those features are off, then adds the
     * share item in code as an always-shown action with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }
        if (shareEnabled) {
            MenuItem item = menu
                    .add(0,
                            R.id.share,
                            0,
                            R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adBlock = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adBlock, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the receiver registered in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Flips the flag and updates the current page with duringToggle true, then walks
            // fragmentRefs to update every other live page without it. Pages built later read the
            // new state in getItem. For example, on page 2 of 5, page 2 changes through
            // updateFragmentCaption, and pages 1 and 3 change through their references.
            case R.id.captions:
                captionState = !captionState;

                int index = pager.getCurrentItem();
                updateFragmentCaption(index, captionState, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment;
                    WeakReference<Fragment> ref = pagerAdapter
                            .fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref
                                .get();
                    } else {
                        fragment = null;
                    }
                    // Skips the current page, already updated above, and any position whose
                    // fragment was cleared or collected.
                    if (i != index && fragment != null) {
                        fragment.setCaptionsVisible(
                                captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                Intent sharingIntent = createShareChooser(pager
                        .getCurrentItem());
                if (sharingIntent != null) {
                    startActivity(sharingIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the wallpaper request code is handled here. A grant sets the current page as wallpaper,
     * and a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMS_FOR_WALLPAPER_REQUEST:
                boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key that onSaveInstanceState writes, with true as the
            // default.
            captionState = savedInstanceState.getBoolean(
                    "CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saves the only state this activity restores itself; page fragments are restored by
            // the adapter's base class.
            outState.putBoolean("CaptionState", captionState);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
        // LinearLayout, because onCreate and onDelayedAdLoad cast both.
        setContentView(R.layout.photo_main);
    }
}
