package com.mivorio.dev616791.app645351;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery184183_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int pendingIndex = -1;
    private int permissionRequestCode;
    private boolean useIntentIndex = true;

    /**
     * The image cache instance handed to the photo fragments.
     */
    private ImageCache imageCache;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * The ViewPager widget.
     */
    PhotoViewPager viewPager;

    /**
     * Performs the parent-activity reachability checks.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * This is evaluated once per instance. It controls the menu item, the context menu item and
     * every wallpaper path.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    private boolean shareEnabled = true;

    /**
     * When this is false, the captions menu item is removed and captionState starts hidden.
     */
    private boolean captionsAllowed = true;
    /**
     * The current caption display state
     */
    private boolean captionState = captionsAllowed;
    /**
     * This is true only between a direct WallpaperManager call and the next wallpaper-changed
     * broadcast or failure.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Creates the fragment adapter for the photos.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The cache of fragments that have been instantiated by this adapter.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public final int getCount() {
            // The count comes from the files array. The titles and captions arrays are indexed by
            // the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery184183_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            // Retrieve arrays of photo data.
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery184183_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery184183_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery184183_photo_captions);

                // The three arrays are read in parallel by position.
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Build and return a new photo viewer fragment for the specified position.
                    return PhotoViewerFragment.newInstance("Gallery184183/gallery_3/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, imageCache);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The cast below depends on getItem only ever building PhotoViewerFragment instances.
            Object fragmentObject = super.instantiateItem(container, position);

            if (fragmentObject != null) {
                PhotoViewerFragment newFragment = (PhotoViewerFragment) fragmentObject;

                // Get the current fragment cache entry (a weak ref to a fragment).
                WeakReference<Fragment> oldRef = fragmentCache.get(position);

                if (oldRef != null) {
                    // Clearing the old reference means anything still holding it sees null instead
                    // of a fragment that has been replaced.
                    oldRef.clear();
                }

                // There is one entry per position, so a page re-instantiated at the same position
                // replaces the earlier reference. Weak references let fragments be collected once
                // the pager drops them.
                fragmentCache.put(position, new WeakReference<Fragment>(newFragment));
            }

            return fragmentObject;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Don't need the old fragment any more.
            WeakReference<Fragment> oldRef = fragmentCache.get(position);

            if (oldRef != null) {
                // The cleared entry stays in the map. Later lookups then get a reference whose
                // get() returns null, rather than no entry at all.
                oldRef.clear();
            }
        }
    }

    /**
     * Applies the caption state to the page being scrolled and the one after it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The caption state is applied to the scrolled page and the page after it, the two that
        // can be on screen together. applyCaptionState ignores position + 1 past the last page.
        applyCaptionState(position, captionState, false);
        applyCaptionState(position + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Nothing to do.
    }

    @Override
    public final void onPageSelected(int position) {

        // Clear the pager's current view.
        viewPager.currentView = null;

        // Synchronise the current page's caption state.
        applyCaptionState(position, captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery184183_activity_title);
    }

    /**
     * Gets the textual type of the activity for analytics reporting.
     *
     * @return the textual activity type
     */
    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {

        int detailOverridesResId = super.getDetailOverridesResId();

        // Unpinned detail styles are swapped for their pinned counterparts. Any other style id
        // passes through unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {

        // Return the parent activity names.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return true;
    }

    @Override
    protected boolean isParentReachable() {

        // Check reachability for the "material" style.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    public void onBackPressed() {

        // Call super method.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int itemPosition = viewPager.getCurrentItem();

        if (itemPosition != -1) {
            // The group ids match those added in onCreateContextMenu. Both items use item id 0, so
            // the group id is the only thing that tells them apart.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // This reaches setWallpaper for the pager's current item, not
                        // itemPosition.
                        checkStoragePermission();
                    }
                    break;

                case 2:
                    // Handled without any action.
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(itemPosition);

                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call super method.
        super.onCreate(savedInstanceState);

        // Set the toolbar title.
        setToolbarTitle(R.string.Gallery184183_activity_title);

        // A restored bundle without the key defaults to showing captions, while a fresh start uses
        // captionsAllowed.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

        // Initialise the image cache instance.
        imageCache = ImageCache.getInstance(this);

        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // The receiver stays registered for the activity's whole life, until onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperChangeFilter);

        // Instantiate a pager adapter to provide fragments to display.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Locate the photo view pager widget and set the adapter on it.
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Set the margin between pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        // 16dp converted to pixels. For example, at density 2.0 this gives 32 px, with the int
        // cast dropping any fraction.
        viewPager.setPageMargin(margin);

        // The adapter must be set before setCurrentItem jumps to the intent's position.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Scroll to the specified item if using the position from the Intent data.
        if (useIntentIndex) {
            // Get extras from the intent.
            Bundle extras = getIntent().getExtras();

            // A missing extras bundle and a missing key both give -1, which means no jump.
            int initialPosition = extras != null ? extras.getInt("index_position", -1) : -1;

            // Make sure that a valid position was specified.
            if (initialPosition != -1) {
                // Page to the position specified in the intent.
                viewPager.setCurrentItem(initialPosition, false);
            }
        }

        // The content ad is loaded here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Group 1 means wallpaper and group 3 means share in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, so onOptionsItemSelected matches
            // it like an inflated item.
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // Add default menu options.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {

        // Call super method.
        super.onDestroy();

        // This pairs with registerReceiver in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.captions:
                // Flip the caption state to get the new one.
                captionState = !captionState;

                // Update the current view immediately to show or hide the caption.
                int cp = viewPager.getCurrentItem();
                // The current page animates its caption change, and other pages change
                // immediately.
                applyCaptionState(cp, captionState, true);

                // Update the other fragments that are still cached by the adapter.
                for (int pos = 0; pos < pagerAdapter.getCount(); pos++) {
                    // Only fragments still reachable through the cache are updated here. Pages
                    // created later pick up captionState through getItem.
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> cachedRef = pagerAdapter.fragmentCache.get(pos);

                    if (cachedRef != null) {
                        cachedFragment = cachedRef.get();
                    }

                    PhotoViewerFragment updateFragment = (PhotoViewerFragment) cachedFragment;

                    // The current page is skipped because it was already updated above with
                    // animation.
                    if (pos != cp && updateFragment != null) {
                        updateFragment.setCaptionsVisible(captionState, false);
                    }
                }

                return true;

            case R.id.share:
                // Get the shared image.
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }

                return true;

            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;


            default:
                // Call method in super class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {

        // Call super method.
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant this sets the page that is current when the result arrives, which
                    // may differ from the page current at request time. When the user denies,
                    // nothing happens.
                    setWallpaper(viewPager.getCurrentItem());
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // This runs after onCreate and sets the same "CaptionState" value again before the
            // superclass restores view state.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        // Call super method.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        // Call super method.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Call super method.
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onStart() {

        // Call super method.
        super.onStart();
    }

    @Override
    public void onStop() {

        // Call super method.
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Exports the photo specified using the photo URI, creating a file in external storage.
     * <p/>
     * If exporting for wallpaper the file will be named "wallpaper", otherwise it keeps its name.
     *
     * @param idx          the index of the photo
     * @param forWallpaper true if exporting for wallpaper, false otherwise
     * @return the URI of the exported file, or null if the index has no photo. A copy that fails
     *         is deleted and a toast tells of it, so no file stands at the URI.
     */
    private Uri exportPhoto(int idx, boolean forWallpaper) {

        String photoPath = getPhotoPath(idx);
        Uri newPhotoUri = null;
        File newPhotoFile = null;

        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            String filename = "image";
            String extension = ".jpg";

            if (uri != null) {
                filename = uri.getLastPathSegment();
                // The extension includes the dot, so "cat.png" gives ".png".
                extension = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";

                // If exporting for wallpaper set a specific name.
                if (forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        // A wallpaper export keeps the source extension but replaces the base
                        // name. For example, "cat.png" becomes "wallpaper.png", or a numbered
                        // variant if that file already exists.
                        extension = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File mediaStorageDir;

                // Environment.getExternalStoragePublicDirectory is not available for API levels less than 8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Exports go to a subfolder of the public Pictures directory. Below FROYO the
                    // same path is built by hand from the storage root.
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dichos y Refranes");
                }

                // Create the storage directory if it does not exist.
                if (!mediaStorageDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    mediaStorageDir.mkdirs();
                }

                // Attempt to create a unique file - use the "file://" scheme to be able to get a File instance easily.
                String newPhotoPath = mediaStorageDir.getAbsolutePath();

                if (newPhotoPath != null) {
                    newPhotoPath = uniqueFileUri(newPhotoPath, filename, extension);
                }

                // If a new path and file name could be generated, get the file.
                if (newPhotoPath != null) {
                    newPhotoUri = Uri.parse(newPhotoPath);

                    if (newPhotoUri != null) {
                        newPhotoFile = new File(newPhotoUri.getPath());
                    }
                }

                // Export the photo by copying it to the new location.
                if (newPhotoFile != null) {
                    try {
                        // Copy the photo to the new file location.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), newPhotoFile);

                        // Broadcast notification that a new file exists to ensure that gallery applications see that
                        // the file exists.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newPhotoUri);

                        // The scan broadcast lets gallery apps and later media store queries see
                        // the new file.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        newPhotoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Return a Uri to the new file created, or null.
        return newPhotoUri;
    }

    /**
     * Builds a "file://" URI for a file in the given directory that does not exist yet, appending a counter to the
     * name if needed.
     */
    private static String uniqueFileUri(String directory, String filename, String extension) {
        // Example: with "wallpaper" and ".jpg", an existing wallpaper.jpg leads to wallpaper1.jpg,
        // then wallpaper2.jpg, and so on. The counter starts at 1 for the first retry.
        String candidate = filename + extension;
        File file = new File(directory, candidate);
        int counter = 0;
        for (; file.exists(); file = new File(directory, candidate)) {
            counter++;
            candidate = filename + counter + extension;
        }
        return "file://" + directory + File.separator + candidate;
    }

    private void checkStoragePermission() {


        requestStoragePermission(R.string.file_save_permission_request);
    }

    private void requestStoragePermission(int rationaleResId) {

        // This request code must match case 2 in onRequestPermissionsResult. It is also stored in
        // permissionRequestCode so the rationale dialog's listener can pass the same value.
        final int requestCode = 2;

        permissionRequestCode = requestCode;

        // When the permission is already held, the wallpaper is set at once. Otherwise the outcome
        // arrives later in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Check for permission rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request permission with rationale.
                showPermissionRationale(getString(rationaleResId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The same listener serves both the OK and Cancel buttons, so only the
                        // positive button leads to the permission request.
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery184183_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                // Request permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }

        } else {
            // Permission already granted; the wallpaper can be set.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Queries the media store (via the ContentResolver) to find a content URI matching the File instance pointing
     * to the file to be set via the Intent.ACTION_ATTACH_DATA activity, inserting a new entry if none is found.
     *
     * @param file The file to find the content URI for.
     * @return a content URI, or null if none was found.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {

        String filePath = file.getAbsolutePath();
        Uri uri = null;

        ContentResolver resolver = context.getContentResolver();

        // Rows are matched on the stored file path.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

        // The first matching row's id becomes the URI. A new row is inserted only when the file
        // exists. Otherwise the result is null.
        if (cursor != null && cursor.moveToFirst()) {

            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

        } else if (file.exists()) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    private void showPermissionRationale(String permissionRationale, DialogInterface.OnClickListener clickListener) {

        new AlertDialog.Builder(this)
                .setMessage(permissionRationale)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener).create().show();

    }

    private Intent createShareChooser(int position) {

        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = createShareIntent(position);

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }


        return shareIntent;
    }

    /**
     * Copies a file asset from the APK file to an external file.
     *
     * @param assetFileDescriptor the asset to copy
     * @param fileDestination     the destination external file
     * @throws IOException an IO exception if raised
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File fileDestination) throws IOException {

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            // Prepare a new buffer and input stream.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());

            outputStream = new BufferedOutputStream(new FileOutputStream(fileDestination));

            int count;

            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();

            // The exception is rethrown so exportPhoto's handler sees the failure.
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    // Closing the buffered output flushes its remaining bytes, so the file is
                    // complete only after this.
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int position) {

        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                // The copy is named with the current time in milliseconds followed by the original
                // extension, so each share writes a new file in internal storage.
                String extension = photoPath.contains(".") ? photoPath.substring(photoPath.lastIndexOf(".")) : ".jpg";
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                try (InputStream inputStream = getAssets().open(photoPath);
                        FileOutputStream outputStream = new FileOutputStream(file)) {

                    byte[] buffer = new byte[1024];
                    int i;
                    // Copying stops when read returns 0 or less.
                    while ((i = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        outputStream.write(buffer, 0, i);
                    }
                    outputStream.close();
                    inputStream.close();
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // The read grant lets the receiving app open the stream URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    shareIntent = null;
                }

            } else {
                shareIntent = null;
            }
        }


        return shareIntent;
    }

    /**
     * Gets the file path for the photo at the specified index within the current module.
     *
     * @param index the index of the photo within the module
     * @return the path to this photo if found; an empty string otherwise
     */
    private String getPhotoPath(int index) {

        Resources resources = getResources();
        String[] photos = resources.getStringArray(R.array.Gallery184183_photo_files);
        String photoPath = "";

        // An out-of-range index gives an empty string. For example, index 5 with five photos
        // returns "".
        if (index >= 0 && index < photos.length) {
            String photo = photos[index];

            if (!"".equals(photo)) {
                photoPath = "Gallery184183/gallery_3/" + photo;
            }
        }

        return photoPath;
    }

    /**
     * A BroadcastReceiver for receiving updates on wallpaper changes.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only wallpaper changes started through the WallpaperManager paths here raise the
            // toast. Any other wallpaper change arrives with the flag false and is ignored. The
            // flag is cleared so the toast appears once per set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                // Reset the pending wallpaper flag.
                wallpaperPending = false;
            }
        }
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {

            // The intent-based path is used on API level 9 and above, or whenever WallpaperSupport
            // prefers a chooser. Direct WallpaperManager use is left for older levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                // Attempt to use an Intent to set the wallpaper.
                setAsWallpaperIntent(position);
            } else {
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    try {
                        // Set the wallpaper.
                        wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        wallpaperManager.setStream(photoStream);
                        photoStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Setting failed.
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setAsWallpaperIntent(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                // wallpaperEnabled is always true here because of the guard above, so the exported
                // file is named "wallpaper".
                Uri wallpaperUri = exportPhoto(position, wallpaperEnabled);
                final File f = new File(wallpaperUri.getPath());


                // The exported file is matched to a media store row so the chooser receives a
                // content URI rather than a file path.
                final Uri uri = findOrInsertMediaUri(this, f);

                if (uri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    String mime = "image/*";
                    wallpaperIntent.setDataAndType(uri, mime);
                    wallpaperIntent.putExtra("mimeType", mime);
                    // Read and write grants are passed to whichever app handles the attach
                    // request.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent wallpaperChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));

                    // Start the chooser in a new task.
                    wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        // If no activity can handle the chooser, the WallpaperSupport fallback
                        // runs first. Without one, the asset is streamed straight to
                        // WallpaperManager.
                        startActivity(wallpaperChooser);
                    } catch (ActivityNotFoundException e) {
                        // An Activity could not be found to handle the Intent, take appropriate action.
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            try {


                                if (photoPath != "") {
                                    try {
                                        // Set the wallpaper.
                                        wallpaperPending = true;
                                        InputStream photoStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                        wallpaperManager.setStream(photoStream);
                                        photoStream.close();

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        // Setting failed.
                                        wallpaperPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException t) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the caption state to the specified fragment position.
     *
     * @param pos the fragment position
     * @param animate true the captions should be animated, false if the change should be applied immediately
     */
    private void applyCaptionState(int pos, boolean state, boolean animate) {

        // Synchronise the current page's caption state.
        if (pos >= 0 && pos < pagerAdapter.getCount()) {
            // This goes through the adapter's instantiateItem, so it also refreshes the
            // weak-reference cache entry for pos.
            PhotoViewerFragment pvf = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, pos);

            if (pvf != null) {
                pvf.setCaptionsVisible(state, animate);
            }
        }
    }
}
