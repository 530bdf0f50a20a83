/*
 * Shows the photo thumbnails named in a string-array resource, whose images live in the app's
 * assets, as a grid that fills the screen width. Tapping a thumbnail opens a content activity at
 * that position. Long-pressing offers "set as wallpaper" and "share". Setting a wallpaper first
 * asks for external storage write permission and keeps the position in pendingPosition so the
 * permission callback can resume. It then either streams the asset straight into WallpaperManager
 * or copies it to a public Pictures file, registers that file with MediaStore and offers an
 * ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast when wallpaperPending is set.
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
import java.io.OutputStream;

public class Gallery184182 extends MivorioActivity implements IndexListener {
    /**
     * False whenever DeviceFeatures.isWallpaperDisabled() returns true; this hides the wallpaper
     * menu item and turns the wallpaper methods into no-ops.
     */
    private static boolean wallpaperAllowed = !DeviceFeatures.isWallpaperDisabled();
    /**
     * Static and true. Together with wallpaperAllowed it decides whether thumbnails get a context
     * menu and whether a Share item is added.
     */
    private static boolean shareAllowed = true;
    /**
     * Only created in onCreate when the layout contains the recycler view.
     */
    PhotoGridAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet resolved. onCreate then fills it from ThemeHelper.
     */
    int themeId = -1;

    private int savedIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException
     * or by the receiver. This way the success toast follows only a wallpaper set started from
     * this activity.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance is passed to registerReceiver in onCreate and to unregisterReceiver in
     * onDestroy, which requires it to be one object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Side length in pixels of each square thumbnail, computed in onCreate and handed to the
     * adapter.
     */
    private int columnWidth = 0;
    /**
     * Number of grid columns, computed in onCreate from the display size.
     */
    private int columnCount = 0;
    /**
     * Nothing changes this value, so onCreate always builds a GridLayoutManager and adds the
     * spacing decoration.
     */
    private int layoutType = 1;  // 0:list, 1:grid


    private Uri exportPhotoUri(int index, boolean forWallpaper) {
        String photoPath = getPhotoPath(index);
        File origFile = null;
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // Takes the text from the last dot as the extension, defaulting to ".jpg". For
                // example, "rose.png" gives ".png" and "rose" gives ".jpg".
                String fileExt = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                // Wallpaper exports keep the extension but replace the base name, so "rose.png"
                // becomes "wallpaper.png", then "wallpaper1.png" once that exists.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    // A URI with no last segment falls back to "image.jpg". Otherwise the whole
                    // last segment stays as the base name.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File imageDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Dichos y Refranes");
                } else {
                    // no public pictures directory API before Froyo, build the path by hand
                    imageDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Dichos y Refranes");
                }
                // Creates the folder and any missing parents on first export, because
                // buildUniqueFilePath and FileOutputStream expect it to exist.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                String uniquePath = imageDir.getAbsolutePath();
                if (uniquePath != null) {
                    uniquePath = buildUniqueFilePath(uniquePath, fileName, fileExt);
                }
                Uri origUri;
                if (uniquePath != null) {
                    origUri = Uri.parse(uniquePath);
                    if (origUri != null) {
                        // Takes the path back out of the file URI so a File can be opened for
                        // writing.
                        origFile = new File(origUri.getPath());
                    }
                } else {
                    origUri = null;
                }
                if (origFile != null) {
                    try {
                        // AssetFileDescriptor.openFd works only for assets stored uncompressed in
                        // the APK. Otherwise it throws, which lands in the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(afd, origFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, origUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        origFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return origUri;
            }
        }
        return null;
    }

    /**
     * Returns a MediaStore content URI for the image file. It first looks for an existing row
     * whose DATA column equals the absolute path. If none is found and the file exists, it inserts
     * a row holding only that path. A missing file yields null. The cursor is closed on both the
     * found and not-found paths.
     */
    private static Uri getMediaUri(Context context, File image) {
        String filePath = image.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null
        );
        if (cursor != null && cursor.moveToFirst()) {
            // The row id is appended to the external images URI, e.g. id 57 gives
            // EXTERNAL_CONTENT_URI/57.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (image.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                );
            } else {
                return null;
            }
        }
    }

    private static String buildUniqueFilePath(String baseDir, String baseName, String ext) {
        String fileName = baseName + ext;
        File newFile = new File(baseDir, fileName);
        for (int i = 1; newFile.exists(); i++) {
            fileName = baseName + i + ext;
            newFile = new File(baseDir, fileName);
        }

        return "file://" + baseDir + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes to outputFile in 8 KB chunks until read returns -1. Exceptions are
     * printed and rethrown so exportPhotoUri can delete the file and show its toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            int size;
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally, so the output file is flushed and closed on
            // success and on failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path under "Gallery184182/gallery_2/", or "" when that array
     * entry is empty. Context-menu positions come from the adapter, which reads a different array,
     * so the two arrays are expected to match by position. An index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery184182_photo_files);
        if (!"".equals(photoFiles[index])) {
            path = "Gallery184182/gallery_2/" + photoFiles[index];
        }
        return path;
    }

    /**
     * Before Gingerbread, unless WallpaperSupport prefers the chooser, the asset is streamed
     * straight into WallpaperManager. All other cases go to the chooser. Nothing happens when
     * wallpapers are disabled.
     */
    private void setAsWallpaper(int photoIndex) {
        if (!wallpaperAllowed)
            return;

        // Pre-Gingerbread devices set the asset directly instead of offering a chooser, unless the
        // chooser is preferred.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
            // set the asset directly as wallpaper; the broadcast receiver reports success
            String assetPath = getPhotoPath(photoIndex);
            if (assetPath != "") {
                try {
                    // Set before setStream because the wallpaper-changed broadcast can arrive once
                    // the wallpaper is applied, and the receiver only toasts while this flag is
                    // true.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(stream);
                    stream.close();
                    getActivityTitleForAnalytics();
                    return;
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            return;
        }
        showSetAsChooser(photoIndex);
    }

    /**
     * Exports the photo as a "wallpaper" file, converts it to a MediaStore URI and offers apps
     * that handle ATTACH_DATA, the system "set as" action. If no such app exists, it runs
     * WallpaperSupport's fallback or streams the asset directly.
     */
    private void showSetAsChooser(int photoIndex) {
        if (!wallpaperAllowed)
            return;

        Intent pickWallpaper = null;
        String assetPath = getPhotoPath(photoIndex);
        if (assetPath == null || assetPath == "")
            return;
        // wallpaperAllowed is always true here because of the early return, so the export always
        // uses the "wallpaper" file name.
        Uri imageUri = exportPhotoUri(photoIndex, wallpaperAllowed);
        // Apps receiving ATTACH_DATA get the MediaStore content URI rather than the raw file URI.
        // A null result skips the chooser entirely.
        Uri fileUri = getMediaUri(this, new File(imageUri.getPath()));
        if (fileUri != null) {
            pickWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
            pickWallpaper.setDataAndType(fileUri, "image/*");
            pickWallpaper.putExtra("mimeType", "image/*");
            // Lets the chosen app open the content URI without holding storage permission itself.
            pickWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent result = Intent.createChooser(pickWallpaper, getString(R.string.set_as_chooser_title));
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(result);
            } catch (ActivityNotFoundException cantStartActivity) {
                // Reached when no activity can handle the chooser intent.
                if (WallpaperSupport.hasFallbackHandler()) {
                    WallpaperSupport.runFallback(this);
                } else {
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperPending = true;
                                InputStream stream = getResources().getAssets().open(assetPath);
                                WallpaperManager.getInstance(this).setStream(stream);
                                stream.close();
                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e) {
                        // ignored
                    }
                }
            }
        }
    }

    @Override
    public final void onIndexChanged(int position) {
        // Loads the content activity by class name and starts it with the tapped position under
        // "index_position". CLEAR_TOP brings an existing instance forward instead of stacking
        // another. If the class cannot be found, the tap does nothing.
        Class<?> contentClass = null;
        try {
            contentClass = Class.forName("com.mivorio.dev616791.app645351.Gallery184182_Content");
            Intent contentActivity = new Intent(this, contentClass);
            contentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentActivity.putExtra("index_position", position);
            ActivityLauncher.startActivity(this, contentActivity);
        } catch (ClassNotFoundException e) {
            // ignored
        }
    }



    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery184182_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a shared string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is delegated to the static ParentChecker with the key "material".
        return helper.isReachable(this, "material");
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
     * Menu items carry the adapter position as their item id and the action as their group id: 1
     * is wallpaper, 3 is share, and 2 is accepted but does nothing. Unknown groups fall through to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // getAdapterPosition returns NO_POSITION when the holder was not bound to a position, so
        // such items go to the default handling.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperAllowed) {
                    // Stores code 2 so PermissionRationaleListener requests with the same code
                    // that onRequestPermissionsResult handles.
                    permissionRequestCode = 2;
                    // Remembered so the permission callback knows which photo to use once access
                    // is granted.
                    pendingPosition = index;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the user has declined before, an explanation dialog is shown first.
                        // Both buttons share one listener, which acts only on the positive button.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            PermissionRationaleListener okListener = new PermissionRationaleListener(this);
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, okListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    2);
                        }
                    } else {
                        // With permission already granted, the wallpaper is set right away using
                        // the saved position.
                        setAsWallpaper(pendingPosition);
                    }
                }
                return true;

            case 2:
                // do nothing
                return true;

            case 3:
                Intent sharePhoto = null;
                if (shareAllowed) {
                    String photoPath = getPhotoPath(index);
                    if (photoPath != "") {
                        sharePhoto = new Intent(Intent.ACTION_SEND);
                        sharePhoto.setType("image/jpeg");
                        Uri exportUri = Uri.parse("content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/" + photoPath);
                        sharePhoto.putExtra(Intent.EXTRA_STREAM, exportUri);
                        sharePhoto = Intent.createChooser(sharePhoto, getString(R.string.share_using));
                    }
                }
                // No chooser is started when sharing is disabled or the photo entry is empty.
                if (sharePhoto != null) {
                    startActivity(sharePhoto);
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on every create and released in onDestroy, so the toast can appear while the
        // activity exists.
        IntentFilter intentF = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, intentF);
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery184182_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display dis = windowManager.getDefaultDisplay();
            // Takes a third of the shorter screen side as the target width. For 1920x1080, that is
            // min(640, 360) = 360, and integer division gives 1920/360 = 5 columns.
            columnWidth = Math.min(dis.getWidth()/3, dis.getHeight()/3);
            columnCount = (dis.getWidth()/columnWidth);
            // Rounds the column count up when the width does not divide evenly, so columns never
            // exceed the target width. In the example, 5 < 5.33 gives 6 columns of 1920/6 = 320
            // px.
            if (columnCount < (((double)dis.getWidth())/((double)columnWidth))) {
                columnCount++;
            }
            columnWidth = (dis.getWidth()/columnCount);
            // Item size does not depend on adapter contents, which lets RecyclerView skip relayout
            // of the list itself on item changes.
            recyclerView.setHasFixedSize(true);
            switch(layoutType) {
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
            adapter = new PhotoGridAdapter(this, columnWidth, this);
            // Spacing between cells is added only in grid mode.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Retries the ad load into the same container when the base class signals a delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Package-private so PermissionRationaleListener can read it when re-requesting permission.
     */
    int permissionRequestCode;
    private int pendingPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 2 is handled here. An empty grantResults, as with a cancelled request, returns
        // without setting the wallpaper.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                return;
        }
        // Other 'case' lines to check for other
        // permissions this app might request
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of the photo index array, taking images through the
     * shared ImageCache. Clicks and context menus are reported back through the IndexListener.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        private ImageCache imageLoader = null;
        int fileArrayResId =  R.array.Gallery184182_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /**
         * Side length in pixels for each thumbnail, the columnWidth computed by the activity.
         */
        private int thumbnailSize;
        private IndexListener clickListener;

        public PhotoGridAdapter(Context ctx, int size, IndexListener listener) {
            inflater = LayoutInflater.from(ctx);
            imageLoader = ImageCache.getInstance(ctx);
            resources = ctx.getResources();
            photoFiles = resources.getStringArray(fileArrayResId);
            thumbnailSize = size;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BitmapDrawable cachedBitmap = null;
            ThumbnailHolder photoHolder = (ThumbnailHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // The path is built from the index array, using the same asset folder as
                // getPhotoPath.
                String photoPath = "Gallery184182/gallery_2/" + photoFiles[position];
                ImageLoadTask itemTask = new ImageLoadTask(photoHolder.thumbnail, photoPath);
                photoHolder.thumbnail.setTag(photoPath);
                // The view's tag holds the requested path. On a cache hit, the drawable is shown
                // at once and the tag is cleared. On a miss, the tag keeps the path and itemTask
                // is handed to the cache.
                cachedBitmap = imageLoader.getDrawable(photoPath, itemTask);
                if (cachedBitmap != null) {
                    photoHolder.thumbnail.setImageDrawable(cachedBitmap);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailHolder itemHolder = new ThumbnailHolder(itemView, thumbnailSize, clickListener);
            return itemHolder;
        }

        /**
         * Holds one thumbnail and forwards taps and long-press menus for its adapter position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private IndexListener listener;

            public ThumbnailHolder(View itemView, int size, IndexListener inListener) {
                super(itemView);
                listener = inListener;
                itemView.setOnClickListener(this);
                // A context menu is registered only when at least one action is enabled, so
                // long-press does nothing otherwise.
                if (wallpaperAllowed || shareAllowed)
                    itemView.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square size x size cell matching the computed column width.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout change is in
                    // progress. That value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    // The item id carries the adapter position and the group id selects the action
                    // in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending flag.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set counts as success and clears it, so only
            // one toast is shown per set.
            if (wallpaperPending) {
                wallpaperPending = false;
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

    // requests the storage permission again once the user accepts the explanation dialog
    static final class PermissionRationaleListener implements DialogInterface.OnClickListener {

        /**
         * Keeps the activity so the request can be made against it with its current request code.
         */
        PermissionRationaleListener(final Gallery184182 galleryActivity) {
            activity = galleryActivity;
        }
        final Gallery184182 activity;
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            // Only the positive button re-requests permission. Cancel does nothing and leaves
            // pendingPosition as it was.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        activity.permissionRequestCode);
            }
        }
    }
}
