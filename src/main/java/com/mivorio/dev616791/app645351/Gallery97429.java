/*
 * Shows a grid of photos bundled as assets and lets the user open one, set it as wallpaper or
 * share it. onCreate sizes square thumbnails from the display and fills a grid through
 * PhotoAdapter, whose view holders send taps to onIndexChanged and build a context menu whose item
 * id is the adapter position. onContextItemSelected routes the wallpaper action through a
 * storage-write permission check to setWallpaper, which either streams the asset into
 * WallpaperManager or copies it to Pictures, registers it with MediaStore and offers the Set-As
 * chooser. The wallpaperSetPending flag is shared by those paths and WallpaperReceiver, so the
 * success toast follows only a wallpaper set started here.
 */
package com.mivorio.dev616791.app645351;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery97429 extends MivorioActivity implements IndexListener {

    /**
     * Computed once when the class loads. It gates the wallpaper menu entry, setWallpaper and
     * showSetAsChooser, so a device without wallpaper support never sees the action.
     */
    private static final boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    private static final boolean shareEnabled = true;
    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    PhotoAdapter adapter;
    /**
     * Set to 2 before the rationale dialog requests permission, so the result arrives in the case
     * 2 branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * Holds the position waiting on the permission answer so onRequestPermissionsResult can resume
     * setWallpaper with it.
     */
    private int pendingItemId;
    /**
     * Set just before a wallpaper is streamed and cleared on failure or by WallpaperReceiver once
     * the change broadcast arrives.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Both values are derived from the display in onCreate; the zeros are placeholders until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout and the spacing decoration; 0 or any other value gives a vertical
     * list.
     */
    private int layoutType = 1;

    // Save a copy of the specified asset in the user's Pictures directory,
    // returning the file Uri of the copy.
    private Uri copyAssetToPictures(int itemId, boolean isWallpaperAsset) {

        String assetPath, destName;

        assetPath = getAssetPath(itemId);
        if (assetPath != "") {
            File destFile = null;
            String fileExt;

            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                destName = assetUri.getLastPathSegment();
                // For example, a last segment of sunset.png gives the extension .png; a name
                // without a dot gets .jpg.
                fileExt = destName != null && destName.contains(".") ? destName.substring(destName.lastIndexOf(".")) : ".jpg";

                // Wallpaper copies all share the base name wallpaper and keep the source
                // extension, so repeated sets produce wallpaper.png, wallpaper1.png and so on.
                if (isWallpaperAsset) {
                    if (destName != null && !"".equals(destName)) {
                        fileExt = destName.contains(".") ? destName.substring(destName.lastIndexOf(".")) : ".jpg";
                        destName = "wallpaper";
                    } else {
                        destName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    // Other copies keep their own asset name; only a missing name falls back to
                    // image.jpg.
                    if (destName == null || "".equals(destName)) {
                        destName = "image";
                        fileExt = ".jpg";
                    }
                }
                File dir;
                // From API 8 the public Pictures directory comes from Environment; older versions
                // build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dichos y Refranes"); //$NON-NLS-1$
                }

                // The subfolder is created on first use, together with any missing parents.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dirStr = dir.getAbsolutePath();
                if (dirStr != null) {
                    destName = uniqueFileName(dirStr, destName, fileExt);
                } else {
                    destName = null;
                }

                Uri destUri = null;
                if (destName != null) {
                    destUri = Uri.parse(destName);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }

                // The returned Uri names the destination even if the copy threw; the partial file
                // is deleted then, and a toast tells of the failure.
                if (destFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(assetPath), destFile);
                        // Asks the media scanner to index the new file so other apps' galleries
                        // can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content Uri with the row id appended. When no row matches and the file exists, a new row
     * holding just the path is inserted and its Uri returned; when the file is missing the result
     * is null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file){
        final String absPath = file.getAbsolutePath();

        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[] {absPath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before returning.
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (c != null) {
                c.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);
                // ContentResolver.insert can itself return null, which callers treat like a
                // missing file.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // Returns a file Uri in the given directory for a name that does not exist yet,
    // appending a counter to the file name where needed.
    private static String uniqueFileName(String dir, String fileName, String ext) {

        // Starts with the bare name and counts upward until the name is free.
        String name = fileName;
        File file = new File(dir, name + ext);
        int i = 0;

        // Example: with wallpaper.jpg and wallpaper1.jpg present, i reaches 2 and the result ends
        // in wallpaper2.jpg.
        while (file.exists()) {
            i++;
            name = fileName + i;
            file = new File(dir, name + ext);
        }
        return "file://" + dir + File.separator + name + ext;
    }

    /**
     * Copies every byte the asset descriptor yields into destFile, 8 KB at a time. An IOException
     * is logged and then rethrown so the caller can delete the partial file and report the
     * failure.
     */
    private static void copyStream(AssetFileDescriptor afd, File destFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {

            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 only at end of stream; each chunk writes just the len bytes actually
            // read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Closing the output stream flushes its buffer, so a write failure can surface here
            // and is rethrown the same way.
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

    // Given a photo's position, return its asset path.
    private String getAssetPath(int position) {

        // The empty string means no asset, and every caller checks for it before opening anything.
        String assetFile = "";

        String[] fileNames;
        Resources res = getResources();

        // Position is the adapter position from the context menu. It indexes this array, while the
        // thumbnails come from Gallery97429_photo_index_files, so the two arrays pair by index.
        fileNames = res.getStringArray(R.array.Gallery97429_photo_files);
        if (!"".equals(fileNames[position])) {
            assetFile = "Gallery97429/gallery_0/" + fileNames[position];
        }
        return assetFile;
    }

    // Wallpaper selected, request that the system set as wallpaper.
    @SuppressWarnings({"deprecation"})
    private void setWallpaper(int position) {

        if (wallpaperEnabled) {

            // Before Gingerbread the asset is set directly through the Wallpaper Manager,
            // unless the set-as chooser is preferred.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
                String assetFile = getAssetPath(position);
                if (assetFile != "") {

                    try {
                        // Raised before setStream, so the WALLPAPER_CHANGED broadcast that follows
                        // finds it true and shows the success toast.
                        wallpaperSetPending = true;

                        InputStream is = getResources().getAssets().open(assetFile);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(is);
                        is.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so that a later wallpaper change made elsewhere shows
                        // no toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // From Gingerbread on, or whenever the chooser is preferred, the user picks the
                // target app.
                showSetAsChooser(position);
            }
        }
    }

    // Copies the asset to the user's Pictures directory and shows the system
    // Set-As chooser for it, falling back to setting the wallpaper directly.
    private void showSetAsChooser(int position) {
        if (wallpaperEnabled) {
            Uri destImageUri;
            String assetFile = getAssetPath(position);
            if (assetFile != "") {
                // wallpaperEnabled is true inside this guard, so the copy is always named as a
                // wallpaper file.
                destImageUri = copyAssetToPictures(position, wallpaperEnabled);

                // The chooser gets a MediaStore content Uri rather than the file Uri, and the
                // grant flags below let the receiving app read it.
                Uri contentUri = findOrInsertMediaUri(this, new File(destImageUri.getPath()));
                if (contentUri != null) {

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent changeIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser's target start in its own task.
                    changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {

                        startActivity(changeIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app handles ATTACH_DATA, a registered fallback handler takes
                        // over first; otherwise the asset is streamed straight into
                        // WallpaperManager, as setWallpaper does before Gingerbread.
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.runFallback(this);
                            return;
                        }
                        try {
                            if (assetFile != "") {

                                try {
                                    // The flag is raised before setStream, for the same reason as
                                    // in setWallpaper.
                                    wallpaperSetPending = true;

                                    InputStream is = getResources().getAssets().open(assetFile);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    wm.setStream(is);
                                    is.close();

                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e) {
                            return;
                        }
                    }
                }
            }

        }
    }

    @Override
    public final void onIndexChanged(int selectedItemIndex) {
        // The content activity is looked up by name at run time; when that class is absent a tap
        // does nothing.
        Class contentClass;
        try {
            contentClass = Class.forName("com.mivorio.dev616791.app645351.Gallery97429_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP brings back an existing content activity in the task instead of stacking a
            // second one above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("index_position", selectedItemIndex); // Index of the item.
            ActivityLauncher.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // Class not found, do nothing.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97429_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the activities that count as parents are read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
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
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 sets wallpaper, 3 shares, and 2 is consumed without any action.
        int position = item.getItemId();
        // NO_POSITION is -1, the value getAdapterPosition gives when the holder had no bound
        // position.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingItemId = position;
                        // With the permission already granted the wallpaper is set at once;
                        // otherwise the request result resumes it through pendingItemId.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setWallpaper(pendingItemId);
                        } else {
                            // True after the user has denied the permission before. In that case
                            // the explanation dialog runs first and requests the permission only
                            // on OK.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Cancel falls through and requests nothing, so no
                                            // wallpaper is set.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery97429.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create().show();
                            } else {
                                // Uses the same request code 2 that onRequestPermissionsResult
                                // handles.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    }
                    // The menu event counts as handled even when wallpaper support is off.
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetFile = getAssetPath(position);
                            if (assetFile != "") {
                                // The shared stream is a content Uri made of the provider
                                // authority followed by the asset path, so the asset is shared
                                // without being copied to storage first.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/" + assetFile));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        } else {
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    // Unknown groups go to the superclass.
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Resolved only once; a themeId already set is kept.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery97429_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example: a 1000x1920 display gives min(333, 640) = 333, then 1000/333 = 3 columns.
            // Since 3 < 3.003 this rises to 4, and the final size is 1000/4 = 250 pixels.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up whenever the width is not an exact multiple of the
            // thumbnail size. A 1080-wide display with size 360 stays at 3 columns.
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // Recomputed so the columns fill the whole width exactly.
            thumbnailSize = display.getWidth() / columnCount;

            // Lets RecyclerView skip re-measuring itself when item content changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Set adapter.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing applies only to the grid; the list layout gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Show content ad.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout); // content ad
        AdLoader.loadAd(this, adLayout); // content ad
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the ad again into the same layout once the superclass triggers the delayed load.
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array means the request was interrupted, and then nothing
                // is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The layout must supply the recycler and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    // BroadcastReceiver used for wallpaper change notifications. The success
    // message is shown only if a wallpaper set through this app is pending.
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes from any source arrive here, and the flag filters out those not
            // started by this activity.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    // Custom file data adapter, using names resources to populate the grid.
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        /**
         * This array lists the thumbnail images; its length fixes the item count.
         */
        int photoFilesResId = R.array.Gallery97429_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        private IndexListener clickListener;

        public PhotoAdapter(Context context, int theThumbnailSize, IndexListener theClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The names are read once in the constructor, so the item count does not change while
            // the adapter lives.
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbnailSize = theThumbnailSize;
            clickListener = theClickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {
                // Uses the same asset folder prefix as getAssetPath.
                String imageAssetName = "Gallery97429/gallery_0/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, imageAssetName);
                // The tag records which asset the recycled view now wants. It is cleared at once
                // when the cache returns a drawable straight away; a null result means the image
                // is not cached yet.
                thumbnailViewHolder.thumbnail.setTag(imageAssetName);
                BitmapDrawable cachedBitmapDrawable = imageCache.getDrawable(imageAssetName, task);
                if (cachedBitmapDrawable != null) {
                    thumbnailViewHolder.thumbnail.setImageDrawable(cachedBitmapDrawable);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the parent for its layout params but not attached,
            // because RecyclerView adds it itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private IndexListener clickListener;

            public ThumbnailViewHolder(View itemView, int thumbnailSize, IndexListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is hooked up only when at least one of its two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is forced to the square size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // This can be NO_POSITION (-1) while a layout change is pending, and it is
                    // passed on unchanged.
                    int selectedItemIndex = getAdapterPosition();
                    clickListener.onIndexChanged(selectedItemIndex);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 with the position as item id is what onContextItemSelected reads
                    // back.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 marks the share action.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
