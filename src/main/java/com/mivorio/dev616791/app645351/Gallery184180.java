/*
 * Shows photos bundled as app assets in a grid (or a list), opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or to share it. onCreate sizes
 * the columns from the display and hands that width to PhotoAdapter. The adapter's view holders
 * report taps through onIndexChanged and build context menu items whose item id is the adapter
 * position. onContextItemSelected reads that position back; the wallpaper path first gets the
 * storage write permission under request code 2, then runs setWallpaper, which either writes the
 * asset through WallpaperManager or copies it into the public Pictures directory and offers it to
 * other apps through a chooser. The wallpaperPending flag is set before each direct write, so the
 * registered WallpaperReceiver shows a success toast only for changes this screen started.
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
import java.io.OutputStream;

/**
 * Implements IndexListener so the adapter's view holders can pass the tapped position back to
 * onIndexChanged.
 */
public class Gallery184180 extends MivorioActivity implements IndexListener {
    int themeId = -1;
    private int unusedId = -1;
    /**
     * Computed once, when the class loads. The static nested view holders read it to decide
     * whether to attach a context menu and whether to add the wallpaper item.
     */
    private static boolean canSetWallpaper = (! DeviceFeatures.isWallpaperDisabled());
    /**
     * Nothing in this class reassigns it, so the share item is always offered.
     */
    private static boolean canShare = true;
    /**
     * Set to true just before a direct WallpaperManager write. It is cleared either when that
     * write fails or when WallpaperReceiver handles the next wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;
    /**
     * Shared by all instances; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    public Gallery184180 () {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register to receive wallpaper change broadcast messages
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // themeId starts at -1, so the first onCreate always takes the theme id.
        if(themeId == -1)
            themeId = ThemeHelper.getThemeId(this);

        setToolbarTitle(R.string.Gallery184180_activity_title);
        // If the layout has no view with this id, the grid setup below is skipped entirely, but
        // the ad is still loaded.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The base width is a third of the shorter display side. For example, portrait
            // 1080x1920 gives min(360, 640) = 360 and 1080/360 = 3 columns. Landscape 1920x1080
            // gives 360 and 1920/360 = 5 (5.33 truncated).
            columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/columnWidth;

            // Rounds the column count up whenever the division left a remainder, so the 5.33 case
            // becomes 6 columns. Columns get narrower instead of leaving a gap at the edge.
            if((double)columnCount < (double)display.getWidth() / (double) columnWidth){
                columnCount++;
            }
            // Spreads the full width over the final count, so the landscape example ends with 6
            // columns of 1920/6 = 320 pixels.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType starts at 1 and nothing here changes it, so the grid branch runs. Value
            // 0, or any value other than 1, gives a single-column list that still uses columnWidth
            // for the thumbnails.
            switch(layoutType) {
                case 0: // list
                        layoutManager = new LinearLayoutManager(this);
                    break;

                case 1: // grid
                        layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // columnWidth becomes the side of every square thumbnail, and the activity itself
            // receives the tap callbacks.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if(layoutType == 1) {
                // Spacing is added only in grid mode; the list mode has no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, adLayout);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister broadcast receiver
        unregisterReceiver(wallpaperReceiver);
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
        // Supplies the layout that onCreate searches for the recycler and contentAdLayout views.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery184180_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
            // Class names of activities treated as parents of this screen.
            return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the shared static checker with the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return (true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
     public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
     public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private Uri saveAssetToPictures(int selected, boolean isWallpaper) {
        String assetFileString = getAssetPath(selected);
        if ("" != assetFileString) {
            Uri assetFile = Uri.parse(assetFileString);
            if (null != assetFile) {
                String filenameNoPath = assetFile.getLastPathSegment();
                // Takes the extension from the last dot, including the dot: "photo.png" gives
                // ".png". A name with no dot falls back to ".jpg".
                String fileType = filenameNoPath != null && filenameNoPath.contains(".") ? filenameNoPath.substring(filenameNoPath.lastIndexOf(".")) : ".jpg";
                String fileNameNoType = filenameNoPath;
                // For wallpapers, the base name is replaced with "wallpaper" and the extension is
                // kept. "photo.png" becomes wallpaper.png, and uniqueFilePath then adds a number
                // if that name is taken.
                if (isWallpaper) {
                    if ((null != filenameNoPath) && (! "".equals(filenameNoPath))) {
                        fileType = filenameNoPath.contains(".") ? filenameNoPath.substring(filenameNoPath.lastIndexOf(".")) : ".jpg";
                        fileNameNoType = "wallpaper";
                    } else {
                        fileNameNoType = "wallpaper";
                        fileType = ".jpg";
                    }
                }
                else if ((null == filenameNoPath) || "".equals(filenameNoPath)) {
                    fileType = ".jpg";
                    fileNameNoType = "image";
                }
                File photoFile = null;
                File targetDir;
                // From API 8 the platform supplies the public Pictures directory; older builds
                // build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Dichos y Refranes");
                }
                if (false == targetDir.exists()) {
                    // The folder is created on the first save.
                    targetDir.mkdirs();
                }
                String photoFilePath = targetDir.getAbsolutePath();
                if (null != photoFilePath) {
                    photoFilePath = uniqueFilePath(photoFilePath, fileNameNoType, fileType);
                }
                Uri photoUri = null;
                if (null != photoFilePath) {
                    // The string is parsed back into a Uri so that getPath yields the plain
                    // filesystem path File needs. The same Uri is used for the scan broadcast and
                    // is the return value.
                    photoUri = Uri.parse(photoFilePath);
                    if (null != photoUri) {
                        photoFile = new File(photoUri.getPath());
                    }
                }
                if (null != photoFile) {
                    try {
                        // AssetManager.openFd works only on assets stored uncompressed in the
                        // package. For a compressed asset it throws FileNotFoundException, which
                        // lands in the IOException handler below.
                        copyAssetToFile(getResources().getAssets().openFd(assetFileString), photoFile);
                        // Asks the media scanner to index the new file, so MediaStore can find it
                        // when getMediaUri queries it later.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return photoUri;
            }
        }
        return null;
    }

    /**
     * Resolves a MediaStore images content Uri for a file by matching its absolute path in the
     * DATA column. For example, a row with _ID 42 gives EXTERNAL_CONTENT_URI/42. If no row exists
     * yet, for instance because the scan has not finished, a new row is inserted and its Uri
     * returned. If the file does not exist, it returns null.
     */
    private static Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
        // The cursor is closed on both branches before returning.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (c != null) {
                c.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFilePath(String basePath, String baseName, String fileType) {
        int differentiator = 0;
        String filename = baseName + fileType;
        File existsTest = new File(basePath, filename);
        while (true == existsTest.exists()) {
            differentiator++;
            filename = baseName + differentiator + fileType;
            existsTest = new File(basePath, filename);
        }
        return "file://" + basePath + File.separator + filename;
    }

    /**
     * Streams the asset into the target file through an 8 KiB buffer. Any IOException is printed
     * and rethrown to the caller, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile (AssetFileDescriptor assetFD, File photoFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(photoFile));
            int len;
            // read returns -1 at end of stream. Only the len bytes actually read are written, so
            // the last partial buffer is not padded.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                // An exception thrown while closing is rethrown as well, and it replaces any
                // exception from the copy.
                e2.printStackTrace();
                throw e2;
            }
        }
    }



    /**
     * Maps a position to its asset path under Gallery184180/gallery_1/, or to "" when the array
     * entry is empty. This array must line up, by order and length, with the photo_index_files
     * array the adapter shows; a position beyond its end throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery184180_photo_files);
        String assetPath = "";
        if (!"".equals(photoFiles[position])) {
            assetPath = "Gallery184180" + File.separator + "gallery_1" + File.separator + photoFiles[position];
        }
        return assetPath;
    }

    /**
     * Does nothing when wallpapers are disabled. On API 9 and up, or whenever WallpaperSupport
     * asks for the chooser, it hands off to setAsWallpaper. Otherwise it writes the asset stream
     * straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.useChooser())) {
                setAsWallpaper(position);
            } else {
                String assetPath = getAssetPath(position);
                if ("" != assetPath) {
                    try {
                        // The flag is raised before setStream, so the wallpaper-changed broadcast
                        // that follows the write finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream instr = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(instr);
                        instr.close();

                        // Analytics title lookup; the result is not used
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // On failure the flag is dropped, so a later wallpaper change made
                        // elsewhere does not produce a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into Pictures, resolves a MediaStore Uri for the copy, and opens a chooser
     * of apps that accept ACTION_ATTACH_DATA. If no activity can handle the chooser, it falls back
     * either to WallpaperSupport's handler or to a direct WallpaperManager write with the same
     * pending-flag handling as setWallpaper.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            String assetPath = getAssetPath(position);
            if ("" != assetPath) {
                Intent chooserIntent = null;

                // canSetWallpaper is true inside this branch, so the copy is always named after
                // "wallpaper".
                Uri photoUri = saveAssetToPictures(position, canSetWallpaper);
                File photoFile = new File(photoUri.getPath());
                Uri fileUri = Gallery184180.getMediaUri(this, photoFile);
                // A null Uri, which means the copied file does not exist, ends the method
                // silently.
                if (null != fileUri) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(fileUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // These flags let the app the user picks access the content Uri.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // Starts the chosen app in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Analytics title lookup; the result is not used
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException mse) {

                        // Falls back only when the chooser itself cannot be started.
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.runFallback(this);
                        } else {

                            try {
                                if ("" != assetPath) {
                                    try {
                                        wallpaperPending = true;
                                        InputStream instr = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(instr);
                                        instr.close();

                                        // Analytics title lookup; the result is not used
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException e) {
                                // Ignored
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Created once per activity and registered in onCreate. Being an inner class, it reads and
     * clears this instance's wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by a direct write here shows the toast. The chooser route
            // never sets the flag, so a wallpaper set through another app shows nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onIndexChanged(int newIndex) {
        Class<?> detailClass;

            try {
                detailClass = Class.forName("com.mivorio.dev616791.app645351.Gallery184180_Content");
                Intent i = new Intent(this, detailClass);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("index_position", newIndex);
                ActivityLauncher.startActivity(this, i);
            } catch (ClassNotFoundException e) {
                // Detail activity not available
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 matches pendingPermissionAction and the direct request in
            // onContextItemSelected. selectedPosition was stored before the request, so the
            // wallpaper action can resume here.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // A denial or cancellation falls through to return without any message.
                    setWallpaper(selectedPosition);

                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before the rationale dialog, whose OK button sends it as the request code.
     */
    int pendingPermissionAction;
    /**
     * Holds the chosen photo across the asynchronous permission request.
     */
    private int selectedPosition;
    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutType = 1; // default to grid layout
    /**
     * Static nested adapter that needs only a Context. Its item count and thumbnail paths come
     * from the photo_index_files array, and bitmaps come from the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        int photoArrayRes = R.array.Gallery184180_photo_index_files;
        private int thumbnailSize;
        private ImageCache imageLoader = null;
        private IndexListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, IndexListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // One row per array entry, including empty entries.
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (null != viewHolder) {
                if (null != viewHolder.thumbnail) {
                    // The thumbnail path shares the same folder prefix as getAssetPath but uses
                    // this adapter's own array.
                    String imagePath = "Gallery184180" + File.separator + "gallery_1" + File.separator + photoFiles[position];
                    ImageLoadTask listener = new ImageLoadTask(viewHolder.thumbnail, imagePath);
                    // The view is tagged with the requested path before the cache is asked. If the
                    // cache returns a drawable at once, it is shown and the tag cleared. Otherwise
                    // the tag stays, and the ImageLoadTask, which holds the same view and path, is
                    // left with the cache.
                    viewHolder.thumbnail.setTag(imagePath);
                    BitmapDrawable d = imageLoader.getDrawable(imagePath, listener);
                    if (d != null) {
                        viewHolder.thumbnail.setImageDrawable(d);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PhotoViewHolder result = null;

            // The same entry layout is inflated for list and grid mode. Passing false lets the
            // RecyclerView attach the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            result = new PhotoViewHolder(view, thumbnailSize, clickListener);
            return result;
        }

        /**
         * Forwards a tap to the listener and builds the long-press menu for its own position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private IndexListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, IndexListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // No context menu is attached when neither wallpaper nor share is available.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view
                        .findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail of the column width. LinearLayout params assume
                    // the thumbnail sits inside a LinearLayout in the entry layout.
                    LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams (thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter
                    // is updating, and that value is passed on as is.
                    int position = getAdapterPosition();
                    clickListener.onIndexChanged(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each item's id, and the group tells the actions apart:
                // Menu.FIRST is wallpaper, Menu.FIRST + 2 is share. onContextItemSelected decodes
                // both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // A menu built while the holder had no valid position is handed to the superclass instead
        // of being acted on.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case Menu.FIRST:
                if (canSetWallpaper) {
                    // The request code and position are saved first, so onRequestPermissionsResult
                    // can resume the wallpaper action after the asynchronous grant.
                    pendingPermissionAction = 2;
                    selectedPosition = position;
                    int permissionState = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        // Both dialog buttons share one listener, but only the positive button
                        // sends the request; Cancel leaves the action abandoned.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Display UI and wait for user interaction
                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == AlertDialog.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery184180.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionAction);
                                    }
                                }
                            };

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(this);

                            AlertDialog dialog = builder
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create();

                            dialog.show();

                        } else {

                            // Request code 2, the same value as pendingPermissionAction, routes
                            // the result to the wallpaper case.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // The permission is already held, so the wallpaper is set immediately.
                        setWallpaper(selectedPosition);
                    }
                }
                return (true);
            // No menu item in this class uses this group, so it is only consumed.
            case Menu.FIRST + 1:
                return (true);
            case Menu.FIRST + 2:
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the asset's extension.
                        intent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if ("" != assetPath) {
                            // Shares through a content Uri that names the provider and the asset
                            // path. Nothing is copied to storage, so this path asks for no
                            // permission.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    // Stays null when the asset entry is empty, and then nothing is started.
                    if (null != shareIntent) {
                        startActivity(shareIntent);
                    }
                }
                return (true);
        }
        // Groups this class does not handle go to the superclass.
        return super.onContextItemSelected(item);
    }

}
