/*
 * Shows a swipeable pager of photos bundled as assets, where three parallel string arrays supply
 * each photo's file name, title and caption, and each page is a PhotoViewerFragment. The menus
 * lead to three actions: sharing a copy of the current asset through a file provider, toggling
 * captions, and setting a wallpaper. The caption state lives in the shared captionsVisible flag,
 * is pushed into live fragments and is saved across recreation. Setting a wallpaper first checks
 * the storage write permission. It then either copies the asset into a public pictures folder and
 * offers it through an "attach data" chooser, or streams the asset straight into WallpaperManager.
 * A receiver, registered in onCreate and unregistered in onDestroy, confirms a direct set.
 */
package com.mivorio.dev616791.app645351;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery97429_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one checker; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int selectedIndex = -1;
    /**
     * Set to 2 in setWallpaperWithPermission and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the same value 2 as a literal.
     */
    private int permissionRequestCode;
    /**
     * While true, onCreate opens the pager at the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance; gates the wallpaper menu entries and both wallpaper-setting
     * paths.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared when that call fails.
     * It stays set until the next wallpaper-changed broadcast, so the success toast appears only
     * after a set this activity started.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Only an initial value; onCreate replaces it from saved state, defaulting to true, or from
     * captionsEnabled on a fresh start.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate before the adapter is attached, so every fragment built by getItem
     * receives the same cache.
     */
    private ImageCache imageCache = null;

    /**
     * Receives every wallpaper-changed broadcast, including ones from other apps. It toasts only
     * while wallpaperSetPending is set, then clears the flag so one set gives one toast.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Keeps a weak reference to the fragment last handed out for each position, so the caption
     * toggle can reach pages that are still alive without keeping destroyed pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry is kept but its referent is cleared, so later lookups see a null
            // fragment and skip the page.
            WeakReference<Fragment> fragment = fragmentCache.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count comes only from the file-name array. The title and caption arrays are
            // indexed with the same positions, so they must be at least as long.
            Resources res = getResources();
            String[] images = res.getStringArray(R.array.Gallery97429_photo_files);
            return images.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment viewerFragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] photos = res.getStringArray(R.array.Gallery97429_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery97429_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery97429_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    final String photo = photos[position];
                    final String title = titles[position];
                    final String caption = captions[position];

                    // The caption state is fixed into the fragment when it is created. Later
                    // toggles must be pushed through setCaptionsVisible, which
                    // onOptionsItemSelected and updateFragmentCaptions do.
                    viewerFragment = PhotoViewerFragment.newInstance("Gallery97429/gallery_0/" + photo, title, caption, captionsVisible, imageCache);
                }
            }

            return viewerFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The result is cast to PhotoViewerFragment, so every item the adapter produces must
            // be one. Replacing the reference on each call keeps the cache pointing at the current
            // instance, including when updateFragmentCaptions calls this as a lookup.
            final Object objectItem = super.instantiateItem(container, position);

            if (objectItem != null) {
                final PhotoViewerFragment item = (PhotoViewerFragment)objectItem;
                WeakReference<Fragment> fragment = fragmentCache.get(position);
                if (fragment != null) {
                    fragment.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(item));
            }
            return objectItem;
        }
    }

    private Uri saveImageToGallery(final int index, boolean forWallpaper) {
        final String fileAsset = getPhotoAssetPath(index);
        if (fileAsset == "") return null;
        File file = null;
        Uri uri = Uri.parse(fileAsset);
        Uri resultUri = null;
        if (uri != null) {
            String baseName = uri.getLastPathSegment();
            // Extension is taken from the last dot of the file name, or ".jpg" when there is no
            // dot.
            String extension = baseName != null && baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : ".jpg";
            if (forWallpaper) {
                if (baseName == null || "".equals(baseName)) {
                    baseName = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : ".jpg";
                    baseName = "wallpaper";
                }
            } else {
                if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
            }

            final File outputDir;
            // From FROYO on, the platform's public Pictures directory is used; older builds
            // compose the same location by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
            } else {
                outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dichos y Refranes");
            }

            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            String path = outputDir.getAbsolutePath();
            if (path != null) {
                path = buildUniqueFilePath(path, baseName, extension);
            }
            if (path != null) {
                uri = Uri.parse(path);
                if (uri != null) {
                    file = new File(uri.getPath());
                }
                resultUri = uri;
            }
        }
        if (file != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package;
                // for others it throws an IOException, handled below.
                AssetFileDescriptor afd = getResources().getAssets().openFd(fileAsset);
                copyAssetToFile(afd, file);
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(resultUri);
                this.sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                // On a failed copy, the partial file is deleted and a failure toast is shown; the
                // method still returns resultUri afterwards.
                e.printStackTrace();
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return resultUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI; for example, row id 42 gives EXTERNAL_CONTENT_URI with "42"
     * appended. With no matching row and an existing file, it inserts a row holding only that path
     * and returns the new URI. It returns null otherwise, and the cursor is closed in every case.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        Uri resultUri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            resultUri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            resultUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return resultUri;
    }

    private static String buildUniqueFilePath(String parentPath, String baseName, String extension) {
        int i = 0;
        String fileName = baseName+extension;
        File newfile = new File(parentPath,fileName);
        while(newfile.exists())
        {
            i++;
            fileName = baseName+i+extension;
            newfile = new File(parentPath,fileName);
        }
        String uri = "file://"+parentPath + File.separator+fileName;
        return uri;
    }

    /**
     * With write permission already granted, this sets the current page as wallpaper at once.
     * Otherwise it requests the permission, first showing the rationale dialog if the platform
     * asks for one. The grant arrives in onRequestPermissionsResult under code 2, which then uses
     * whatever page is current at that time.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain first; the permission is requested once the user confirms.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, so only OK leads to the
                        // request and Cancel just closes the dialog.
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery97429_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaperFromAsset(photoPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the asset's extension. It then exposes the copy through
     * FileProviderWrapper with authority "<package>.provider" and grants the receiving app read
     * access. It returns null when sharing is off, the index has no asset, or any step of the copy
     * or URI creation throws.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // Extension is taken from the last dot of the whole asset path, falling back to
                // ".jpg".
                String extension = assetPath.contains(".") ? assetPath.substring(assetPath.lastIndexOf(".")) : ".jpg";
                String tempFileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), tempFileName);
                try (InputStream ims = getAssets().open(assetPath);
                        FileOutputStream fos = new FileOutputStream(file)) {
                    int bytesRead;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read reports no more bytes.
                    while((bytesRead = ims.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, bytesRead);}
                    fos.close();
                    ims.close();
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(),getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null from createShareIntent passes
     * through, so callers check for null before startActivity.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent intent = createShareIntent(index);
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
                return intent;
            }
        }
        return null;
    }

    /**
     * Maps a pager index to its asset path under "Gallery97429/gallery_0/". It returns the empty
     * string for an index outside the file-name array or a blank file name, and the share, save
     * and wallpaper paths all test for that result before doing anything.
     */
    private String getPhotoAssetPath(int index) {
        Resources res = getResources();
        String[] fileNames = res.getStringArray(R.array.Gallery97429_photo_files);
        String assetPath = "";
        if (index >=0 && index < fileNames.length) {
            String fileName = fileNames[index];
            if (!"".equals(fileName)) {
                assetPath = "Gallery97429/gallery_0/" + fileName;
            }
        }
        return assetPath;
    }

    /**
     * Does nothing when wallpapers are disabled. On GINGERBREAD or later, or when WallpaperSupport
     * asks for a chooser, it goes through setWallpaperViaIntent. Otherwise it streams the asset
     * straight into WallpaperManager, raising wallpaperSetPending first so that the resulting
     * broadcast shows the success toast.
     */
    private void setWallpaperFromAsset(int index) {
        if (!wallpaperEnabled) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
            setWallpaperViaIntent(index);
        } else {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                try {
                    wallpaperSetPending = true;
                    InputStream ims = getResources().getAssets().open(assetPath);
                    final WallpaperManager wm = WallpaperManager.getInstance(Gallery97429_Content.this);
                    wm.setStream(ims);
                    ims.close();
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    // Failed to set wallpaper
                    wallpaperSetPending = false;
                    Toast.makeText(Gallery97429_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a public copy of the asset and resolves it to a MediaStore content URI. It then offers
     * that URI through an ACTION_ATTACH_DATA chooser, so the user picks the app that applies it.
     * If no activity can handle the chooser, it uses WallpaperSupport's fallback when there is
     * one; otherwise it streams the asset into WallpaperManager directly.
     */
    private void setWallpaperViaIntent(int index) {
        if (!wallpaperEnabled) return;
        String fileAsset = getPhotoAssetPath(index);
        if (fileAsset == "") return;
        Uri fileUri = saveImageToGallery(index, wallpaperEnabled);
        // saveImageToGallery returns null only for an empty asset path, which the check above
        // already rejects.
        File file = new File(fileUri.getPath());
        Uri uri = getMediaStoreUri(this, file);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            // The MIME type is repeated as an extra named "mimeType" alongside the intent's type.
            intent.putExtra("mimeType", "image/*");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // The new-task flag goes on the chooser itself, after wrapping, while the URI grant
            // flags stay on the inner intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if ( WallpaperSupport.hasFallbackHandler()) {
                    WallpaperSupport.runFallback(this);
                } else {
                    try {
                        if (fileAsset != "") {
                            try {
                                wallpaperSetPending = true;
                                InputStream ims = getResources().getAssets().open(fileAsset);
                                final WallpaperManager wm = WallpaperManager.getInstance(Gallery97429_Content.this);
                                wm.setStream(ims);
                                ims.close();
                                getActivityTitleForAnalytics();
                            } catch (IOException ex) {
                                // Failed to set wallpaper
                                wallpaperSetPending = false;
                                Toast.makeText(Gallery97429_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }
    }

    /**
     * The bounds check matters because callers pass neighbouring positions such as position + 1,
     * which can be past the last page.
     */
    private void updateFragmentCaptions(int currentItem, boolean captionsVisible, boolean withAnimation) {
        // instantiateItem serves as a lookup here: for a position the adapter already holds, it
        // returns that fragment and refreshes its weak-cache entry.
        if (currentItem >=0 && currentItem < pagerAdapter.getCount()) {
            PhotoViewerFragment currentFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, currentItem);
            if (currentFragment != null) {
                currentFragment.setCaptionsVisible(captionsVisible, withAnimation);
            }
        }
    }

    /**
     * Copies through buffered streams in 8192-byte chunks until read returns -1. Any IOException
     * is printed and rethrown, so saveImageToGallery can delete the partial file. The finally
     * block closes the input before the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {

            final int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97429_activity_title);
    }

    /**
     * Maps the two unpinned detail styles returned by the base class to their pinned counterparts;
     * any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent activities this screen may navigate up to are listed in the activity_000_classes
     * string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared static checker, keyed with "material".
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Groups 1 and 3 match the ones added in onCreateContextMenu. Group 2 is consumed without
        // action, and any other group goes to the base class. The wallpaper case rereads the
        // current page inside setWallpaperWithPermission rather than using currentItem.
        int currentItem = photoPager.getCurrentItem(); // Position
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    return true;
                case 3:
                    // Share menu
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Restores the caption state, then gets the image cache before the adapter exists, because
     * getItem passes that cache into each fragment. Registers the wallpaper receiver, which
     * onDestroy unregisters. Wires the pager, jumps without animation to the page given by the
     * intent when one is given, and loads the content ad.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery97429_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16dp page gap to pixels for the screen density; for example, 32 pixels at
        // density 2.0.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int selectedPhoto = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedPhoto = extras.getInt("index_position", -1);
            }
            // -1 is the default for a missing extra, so the pager stays on its first page.
            if (selectedPhoto != -1) {
                photoPager.setCurrentItem(selectedPhoto, false);
            }
        }

        final LinearLayout contentAdLayout = ((LinearLayout)findViewById(R.id.contentAdLayout));
        AdLoader.loadAd(this, contentAdLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Items are told apart only by group id (1 for wallpaper, 3 for share); every item id is
        // 0.
        if (wallpaperEnabled) {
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
            // Removes the menu entries whose feature flags are off, then adds a share action that
            // always shows in the toolbar with its icon.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
        // Re-load the content ad after the delay
        final LinearLayout contentAdLayout = ((LinearLayout)findViewById(R.id.contentAdLayout));
        AdLoader.loadAd(this, contentAdLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                // Flips the shared flag and animates the change on the visible page. Other pages
                // still alive in the weak cache switch without animation; cleared or missing
                // entries are skipped. Pages created later read the flag in getItem.
                captionsVisible = !captionsVisible;
                int currentItem = photoPager.getCurrentItem();
                updateFragmentCaptions(currentItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keeps the page at position and the page after it in step with the caption state. For the
        // last page, position + 1 is rejected by the bounds check.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's currentView before applying the caption state to that page.
        photoPager.currentView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the storage write request made for wallpapers. A denied request, or the empty
        // result arrays of a cancelled one, leaves things as they are; other codes go to the base
        // class.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAsset(photoPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so the value read there is applied again
            // before the base class restores the views.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
            // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up by id.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
