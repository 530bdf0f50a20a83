/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails, and lets each one open
 * a detail screen, be set as wallpaper, or be shared. GalleryAdapter reads file names from a
 * string array and binds each cell through ImageCache. Its view holders report taps and build a
 * context menu whose item id is the adapter position. The activity handles those menu items: for
 * wallpaper it asks for storage permission, copies the asset to a public Pictures folder,
 * registers the copy with MediaStore and offers a set-as chooser, falling back to
 * WallpaperManager. A receiver registered in onCreate and removed in onDestroy turns the
 * wallpaperPending flag into a success toast.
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
import android.content.res.AssetManager;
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
 * Photo Index Activity - shows the photos of the gallery as a grid of thumbnails.
 *
 * If a photo is tapped, the content activity is opened at that position.
 */
public class Gallery184184 extends MivorioActivity implements IndexListener {
    /**
     * Computed once when the class loads, so every instance and every view holder sees the same
     * value for the life of the process; it gates the wallpaper menu entry and both wallpaper
     * routes.
     */
    private static boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    /**
     * Shared by all instances; isParentReachable queries it with the fixed key material.
     */
    private static MivorioActivity.ParentChecker sParentChecker = new MivorioActivity.ParentChecker();
    /**
     * Always true here, so the share entry is added to every context menu and the share branch in
     * onContextItemSelected always runs.
     */
    private static boolean shareEnabled = true;
    /**
     * Adapter over the names in the photo_index_files array; each cell's image comes from the
     * shared ImageCache keyed by asset path, and taps go to the IndexListener given at
     * construction.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private ImageCache mImageCache = null;
        /**
         * Only read in the constructor, so changing it afterwards does not change photoFiles.
         */
        int photoArrayId = R.array.Gallery184184_photo_index_files;
        private final LayoutInflater mInflater;

        Resources resources;
        String[] photoFiles;
        /**
         * Edge length in pixels of each square thumbnail, handed to every view holder it creates.
         */
        private int thumbSize;

        private IndexListener mListener;

        public GalleryAdapter(Context context, int thumbSize, IndexListener listener) {

            mInflater = LayoutInflater.from(context);
            mImageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;
            mListener = listener;
        }

        @Override
        public int getItemCount() {
            // The count is fixed at construction because the array is never reread.
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
            GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // The position indexes photoFiles directly, so it must be below getItemCount.
                    String photoFile = photoFiles[position];
                    String photoAssetPath = "Gallery184184/gallery_4/" + photoFile;
                    ImageLoadTask task = new ImageLoadTask(holder.thumbnail, photoAssetPath);
                    // The view is tagged with its asset path before the lookup; when getDrawable
                    // returns a drawable at once it is shown and the tag cleared, otherwise the
                    // view is left as is with the task handed to the cache.
                    holder.thumbnail.setTag(photoAssetPath);
                    BitmapDrawable bitmap = mImageCache.getDrawable(photoAssetPath, task);
                    if (bitmap != null) {
                        holder.thumbnail.setImageDrawable(bitmap);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            // The entry layout must contain an ImageView with id thumbnail; without it the holder
            // keeps thumbnail null and onBindViewHolder leaves the cell empty.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            GalleryViewHolder vh = new GalleryViewHolder(v, thumbSize, mListener);
            return vh;
        }

        /**
         * Holder for one grid cell that is its own click and context-menu listener, forwarding
         * taps through the shared IndexListener and menu choices through item ids.
         */
        public static final class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener  {
            private IndexListener mListener;
            ImageView thumbnail = null;
            public GalleryViewHolder(View itemView, int thumbSize, IndexListener listener) {
                super(itemView);

                mListener = listener;
                itemView.setOnClickListener(this);

                // The context-menu listener is attached only when at least one of the two entries
                // can appear, so a long press does nothing when both are off.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbSize by thumbSize cell, replacing whatever size the
                    // layout declared.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Passes the holder's current adapter position; onIndexChanged sends it on to
                    // the content screen.
                    int position = getAdapterPosition();
                    mListener.onIndexChanged(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                int position = getAdapterPosition();

                // The position is stored as the menu item id and the group id selects the action,
                // 1 for wallpaper and 3 for share, matching the cases in onContextItemSelected.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }


            }
        }

    }

    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code for the storage permission prompt; it is set to 2 before asking, which is the
     * case onRequestPermissionsResult handles.
     */
    int pendingRequestCode;
    /**
     * Position remembered while the permission prompt is open, so setWallpaper can run for it once
     * access is granted.
     */
    private int pendingPosition;
    private Uri exportImage(int position, boolean forWallpaper) {

        Uri localUri = null;
        String path = getAssetPath(position);

        File newFile = null;
        if (path != "") {
            Uri imageUri = Uri.parse(path);

            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                if (forWallpaper) {

                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }


                File fileDir;
                // Froyo and later use the platform's public Pictures directory; older systems
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
                } else {
                    fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dichos y Refranes");
                }

                if (!fileDir.exists()) {
                    // Creates any missing parent folders; if this fails, opening the output file
                    // throws and the catch below cleans up.
                    fileDir.mkdirs();
                }
                String dirPath = fileDir.getAbsolutePath();

                String outputPath = null;
                if (dirPath != null) {
                    outputPath = uniqueFileName(dirPath, fileName, ext);
                }
                if (outputPath != null) {

                    localUri = Uri.parse(outputPath);
                    if (localUri != null) {

                        newFile = new File(localUri.getPath());
                    }
                }
                AssetManager assets = getResources().getAssets();

                if (newFile != null) {
                    try {

                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset makes it throw IOException, which lands in the catch
                        // below.
                        copyAssetToFile(assets.openFd(path), newFile);
                        // Asks the media scanner to index the new file so other apps can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,localUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }


            }
        }

        return localUri;
    }

    /**
     * Returns a MediaStore content Uri for the file. An existing row whose DATA column equals the
     * absolute path is reused by its _ID; otherwise, if the file exists, a new row holding only
     * that path is inserted. Returns null when no row matches and the file is missing, and the
     * cursor is closed on both branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        String[] filePathColumn = {MediaStore.Images.Media._ID};
        Uri uriMedia = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int photoId = cursor.getInt(columnIndex);
            // For example, _ID 42 gives EXTERNAL_CONTENT_URI with /42 appended.
            uriMedia = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));

        } else {
            if (imageFile.exists()) {

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uriMedia = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }


        return uriMedia;
    }

    private static String uniqueFileName(String path, String file, String ext){
        boolean exists = true;
        path = path + File.separator;

        int i = 0;
        String f;
        File fi;

        f = file + ext;

        fi = new File(path, f);

        exists = fi.exists();

        while (exists) {
            i++;
            f=file + i + ext;
            fi = new File(path, f);
            exists = fi.exists();
        }

        path = "file://"+ path + f;

        return path;
    }

    /**
     * Streams the asset into outputFile through an 8 KiB buffer, replacing any earlier content.
     * Both streams are closed in the finally block whether or not the copy succeeded, and any
     * IOException is printed and rethrown so exportImage can delete the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException{

        InputStream in = null;
        OutputStream out = null;
        int bufferSize = 8 * 1024;
        try {
            byte[] buffer = new byte[bufferSize];


            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }finally {
            try{
                if(in != null){
                    in.close();
                }
                if(out != null){
                    out.close();
                }
            }catch (IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Maps a grid position to an asset path through the photo_files array, which is separate from
     * the adapter's photo_index_files, so the two must list photos in the same order for the menu
     * to act on the pressed photo. An empty entry yields an empty string, which callers treat as
     * no photo; a position past the end throws.
     */
    private String getAssetPath(int position) {


        String[] fileArr = getResources().getStringArray(R.array.Gallery184184_photo_files);
        String photoFile = "";

        if (!"".equals(fileArr[position])) {
            photoFile = "Gallery184184/gallery_4/" + fileArr[position];
        }

        return photoFile;
    }

    /**
     * Set just before a wallpaper is applied through WallpaperManager and cleared by the receiver
     * or on failure, so only changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Chooses between two routes: Gingerbread and later, or any system where
     * WallpaperSupport.useChooser() is true, go through launchSetAsIntent, while older systems
     * stream the asset straight into WallpaperManager. It is called only after storage permission
     * is held or has just been granted.
     */
    private void setWallpaper(int position) {


        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {

                launchSetAsIntent(position);
            } else {
                String photoFile = getAssetPath(position);

                if (photoFile != "") {

                    try {

                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream wallpaperIs = getResources().getAssets().open(photoFile);
                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(wallpaperIs);
                        wallpaperIs.close();
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery184184.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the asset, resolves a MediaStore Uri for the copy and offers it through an
     * ACTION_ATTACH_DATA chooser, so the user picks the app that applies it. If no activity can
     * take the chooser, WallpaperSupport's fallback runs when one exists; otherwise the asset is
     * streamed into WallpaperManager as in setWallpaper.
     */
    private void launchSetAsIntent(int position){
        if(wallpaperEnabled) {
            String photoFile = getAssetPath(position);

            if (photoFile != "") {

                // wallpaperEnabled is true inside this block, so the export always uses the
                // wallpaper file name.
                Uri localUri = exportImage(position, wallpaperEnabled);
                File imageFile = new File(localUri.getPath());
                Uri wallpaperUri = findOrInsertMediaUri(this, imageFile);

                if (wallpaperUri != null) {
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    // The grants let the receiving app open the MediaStore Uri without holding
                    // storage permission itself.
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String chooserTitle = getString(R.string.set_as_chooser_title);
                    Intent chooserIntent = Intent.createChooser(setWallpaperIntent, chooserTitle);
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {

                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.runFallback(Gallery184184.this);
                        } else {
                            try {

                                if (photoFile != "") {

                                    try {

                                        wallpaperPending = true;
                                        InputStream wallpaperIs = getResources().getAssets().open(photoFile);
                                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                                        manager.setStream(wallpaperIs);
                                        wallpaperIs.close();
                                        getActivityTitleForAnalytics();

                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery184184.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }

                }


            }
        }

    }

    /**
     * Filled once in onCreate from ThemeHelper while it still holds the -1 sentinel.
     */
    int themeId = -1;
    /**
     * Listens for ACTION_WALLPAPER_CHANGED and only toasts and clears the flag when a change was
     * started here, so wallpaper changes made by other apps stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending){
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    private int spareIndex = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Confirms a wallpaper set from this screen once the system reports the change.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }


        setToolbarTitle(R.string.Gallery184184_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Cells are at most a third of either screen side; then the column count is rounded up
            // and the size shrunk so the columns fill the width. For 1000 by 2000 the size is
            // min(333, 666) = 333 and the columns 1000/333 = 3; since 3 < 3.003 that becomes 4,
            // and the size becomes 1000/4 = 250. For 1080 by 1920 it stays 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if ((double) columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType is 1 from its field initialiser, so the grid branch is taken; 0 or any
            // other value gives a single-column list.
            switch(layoutType){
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

            adapter = new GalleryAdapter(this, thumbnailSize, this);

            if(layoutType == 1) {
                // Spacing of 4.0F between cells is added only for the grid layout.
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the ad into contentAdLayout; onDelayedAdLoad repeats this into the same layout.
        AdLoader.loadAd(this, layout);
    }


    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();


    }
    @Override
    public void onStop(){
        super.onStop();

    }
    @Override
    protected String getActivityTypeForAnalytics(){

        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics(){

        return getString(R.string.Gallery184184_activity_title);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes the receiver registered in onCreate; unregistering one that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }
    @Override
    protected boolean isDetailActivity(){
        return false;
    }

    @Override
    protected boolean isParentReachable(){
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override

    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public void onPause(){
        super.onPause();

    }


    /**
     * Initialised when the instance is built, before onCreate runs; thumbnailSize and columnCount
     * are computed there, while layoutType stays 1.
     */
    private int thumbnailSize = 0, columnCount = 0, layoutType = 1;

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // The item id is the adapter position stored by onCreateContextMenu; NO_POSITION means the
        // holder had no position when the menu was built, and the item then goes to the base
        // class.
        int position = item.getItemId();
        if(position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:

                    if (wallpaperEnabled) {
                        // Remembered so that after a grant, onRequestPermissionsResult can call
                        // setWallpaper for the same position.
                        pendingRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(Gallery184184.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery184184.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int which){
                                        switch(which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Prompt the user once explanation has been shown
                                                ActivityCompat.requestPermissions(Gallery184184.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Do nothing
                                                break;

                                        }
                                    }
                                };

                                // OK in this dialog requests the permission with
                                // pendingRequestCode; Cancel closes it and nothing is set.
                                new AlertDialog.Builder(this).setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create().show();


                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(Gallery184184.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                            // Returns before setWallpaper, so the wallpaper is set later from
                            // onRequestPermissionsResult only if access is granted.
                            return true;

                        }
                        setWallpaper(position);
                    }
                    return true;

                case 3:

                    if (shareEnabled) {
                        Intent intent = null;

                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);

                            intent.setType("image/jpeg");

                            String photoFile = getAssetPath(position);
                            if (photoFile != "") {
                                // The share Uri is the app's asset provider authority followed by
                                // the asset path, so no file is copied for sharing; the type stays
                                // image/jpeg whatever the file's extension.
                                Uri imageUri = Uri.parse("content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/" + photoFile);
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }

                        }

                        if (intent != null) {
                            startActivity(intent);

                        }
                    }



                    return true;
                // Group 2 is consumed without any action.
                case 2:
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){

        switch(requestCode){
            case 2:
                // An empty result array, as when the prompt is interrupted, counts as a denial and
                // nothing is set.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    setWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onIndexChanged(int position) {
        try {

            // The content activity is looked up by name; if the class cannot be found the tap is
            // ignored.
            Class contentClass = Class.forName("com.mivorio.dev616791.app645351.Gallery184184_Content");
            Intent launchIntent = new Intent(this, contentClass);
            // If the content activity is already in the task, the activities above it are closed
            // first.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passes the tapped adapter position under the key index_position.
            launchIntent.putExtra("index_position", position);
            ActivityLauncher.startActivity(this, launchIntent);

        } catch (ClassNotFoundException cnfe) {
        }
    }
    @Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
        // Looks up contentAdLayout again and reloads the ad into it, as onCreate does.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }



    @Override
    protected void setContentView(){
        // Supplies the layout holding the recycler and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }
}
