/*
 * Shows photos bundled in the app's assets as a grid of square thumbnails and lets the user open
 * one, set it as wallpaper or share it. onCreate works out a column width from the display and
 * hands it to PhotoAdapter, whose PhotoViewHolder sends taps to onIndexChanged and builds a
 * context menu that carries the adapter position as item id and the action as group id (1
 * wallpaper, 3 share). The wallpaper action first checks storage-write permission, keeping the
 * position in pendingItemId until onRequestPermissionsResult, then applyWallpaper either streams
 * the asset straight to WallpaperManager or copies it to public Pictures and offers a "set as"
 * chooser. wallpaperPending is set before a direct change and cleared by WallpaperReceiver, so the
 * success toast appears only after changes this activity started; the receiver lives from onCreate
 * to onDestroy.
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

public class Gallery184183 extends MivorioActivity implements IndexListener {
	/**
	 * Static so the static nested PhotoViewHolder can read it when deciding whether to offer a
	 * context menu; computed once when the class loads.
	 */
	private static boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
	private static boolean shareEnabled = true;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper only while it still holds -1.
	 */
	int themeId = -1;

	// request code used for the storage permission request
	int permissionRequestCode;

	// item that was chosen before permission request
	private int pendingItemId;

	/**
	 * Set to true just before a direct WallpaperManager.setStream call, and back to false either
	 * on IOException or when WallpaperReceiver sees the change broadcast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Created with the activity so the same instance is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are computed in onCreate from the display size; columnWidth then becomes the
     * square edge of each thumbnail in PhotoAdapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    // layout mode: list or grid (default)
    private int layoutMode = 1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();


    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	private Uri saveToPictures(int index, boolean setWallpaper) {
		String assetFile = getAssetPath(index);
		if (assetFile != "") {
			Uri srcUri = Uri.parse(assetFile);
			if (srcUri != null) {
				String resourceName = srcUri.getLastPathSegment();
				// The extension keeps its leading dot, taken after the last dot, so "a.b.jpg"
				// gives ".jpg"; names without a dot fall back to ".jpg".
				String ext = resourceName != null && resourceName.contains(".") ? resourceName.substring(resourceName.lastIndexOf(".")) : ".jpg";
				if (setWallpaper) {
					if (resourceName != null && !"".equals(resourceName)) {
						ext = resourceName.contains(".") ? resourceName.substring(resourceName.lastIndexOf(".")) : ".jpg";
						resourceName = "wallpaper";
					} else {
						ext = ".jpg";
						resourceName = "wallpaper";
					}
				} else {
					// use a default value if missing from asset file
					if (resourceName == null || "".equals(resourceName)) {
						ext = ".jpg";
						resourceName = "image";
					}
				}
				File publicDir;
				// getExternalStoragePublicDirectory exists only from API 8, so older builds
				// assemble the same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                	publicDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
                } else {
                    publicDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dichos y Refranes");
                }
				if (!publicDir.exists()) {
					publicDir.mkdirs();
				}
				String dstPath = publicDir.getAbsolutePath();
				if (dstPath != null) {
					// Picks a name not yet on disk, so an earlier saved copy is never overwritten.
					String dstFileUri = uniqueFileUri(dstPath, resourceName, ext);
					File destFile = null;
					Uri dstUri = null;
					if (dstFileUri != null) {
						dstUri = Uri.parse(dstFileUri);
						if (dstUri != null) {
							destFile = new File(dstUri.getPath());
						}
					}
					if (destFile != null) {
						try {
							AssetFileDescriptor assetFd = getResources().getAssets()
									.openFd(assetFile);
							// The media scanner broadcast comes only after the copy, so the
							// scanner sees the complete file.
							copyStream(assetFd, destFile);
							
							// let the media scanner add this new file
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
		                 } catch (IOException e) {
                            // A failed copy removes the partial file and shows the failure toast,
                            // but dstUri is still returned to the caller.
                            e.printStackTrace();
                            destFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                         }
					}
					return dstUri;
				}
			}
		}
		return null;
	}

	static private Uri findOrInsertMediaUri(Context ctx, File file) {
        String sd_path = file.getAbsolutePath();
        Cursor cur = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{sd_path}, null);
        // The cursor is closed on both the found and the not-found paths before leaving.
        if (cur != null && cur.moveToFirst()) {
            int imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            cur.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            return uri;
        }
        if (cur != null) {
            cur.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, sd_path);
            Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        }
        return null;
    }

    private static String uniqueFileUri(String dir, String name, String ext) {
		File f = new File(dir, name + ext);
		int i = 0;
		while (f.exists()) {
			i++;
			f = new File(dir, name + i + ext);
		}
		return "file://" + dir + File.separator + name + (i == 0 ? "" : i) + ext;
	}

	/**
	 * Copies the asset into dest in 8192-byte chunks; any IOException is printed and rethrown so
	 * saveToPictures can delete the partial file and report it.
	 */
	private static void copyStream(AssetFileDescriptor asset, File dest) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			byte[] data = new byte[8192];
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int bytesRead;
			while ((bytesRead = in.read(data)) != -1) {
				out.write(data, 0, bytesRead);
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
					// Closing the buffered output flushes its remaining bytes to the file.
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps an adapter position to an asset path through R.array.Gallery184183_photo_files; an
	 * empty entry yields "", which callers treat as "no asset". Example: entry "a.jpg" gives
	 * "Gallery184183/gallery_3/a.jpg". Positions come from the adapter's own array, so both arrays
	 * must list photos in the same order.
	 */
	private String getAssetPath(int index) {
		String[] assetFiles = getResources().getStringArray(R.array.Gallery184183_photo_files);
		return !"".equals(assetFiles[index]) ? "Gallery184183/gallery_3/" + assetFiles[index] : "";
	}

	private void applyWallpaper(int index) {
		if (wallpaperEnabled) {
			// Below API 9, and only when WallpaperSupport does not ask for a chooser, the asset is
			// streamed straight into the wallpaper; every other case goes through setAsImage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				String assetPath = getAssetPath(index);
				if (assetPath != "") {
					try {
                        // mark wallpaper change as pending
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        // setStream replaces the system wallpaper; the resulting
                        // ACTION_WALLPAPER_CHANGED broadcast is what clears wallpaperPending and
                        // shows the success toast.
                        wallpaperManager.setStream(is);
                        is.close();
                        // only on success
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // on failure
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
				}
			} else {
				setAsImage(index);
			}
		}
	}

	/**
	 * Saves a numbered "wallpaper" copy to Pictures, registers it with MediaStore and opens a
	 * chooser of apps that accept ACTION_ATTACH_DATA for it. If no activity handles the chooser,
	 * it runs WallpaperSupport's fallback when one exists, otherwise sets the wallpaper directly
	 * from the asset as applyWallpaper does.
	 */
	private void setAsImage(int index) {
		if (wallpaperEnabled) {
			String assetFile = getAssetPath(index);
			if (assetFile != "") {
				// wallpaperEnabled is always true here, so the copy is saved under the name
				// "wallpaper", with a number added when that name is taken.
				Uri dstUri = saveToPictures(index, wallpaperEnabled);
				Uri mediaUri = findOrInsertMediaUri(this, new File(dstUri.getPath()));
				if (mediaUri != null) {
                	Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
	                setAsIntent.setDataAndType(mediaUri, "image/*");
	                setAsIntent.putExtra("mimeType", "image/*");
					// The read and write grants let whichever app is picked in the chooser open
					// the MediaStore row.
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(setAsIntent,
							getString(R.string.set_as_chooser_title));
					// NEW_TASK starts the chooser in its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// Failed to show Set As dialog, so use the fallback or apply as wallpaper directly
						if (WallpaperSupport.hasFallbackHandler()) {
							// The fallback replaces the direct wallpaper path entirely;
							// wallpaperPending is not touched here.
							WallpaperSupport.runFallback(this);
						} else {
							try {
								if (assetFile != "") {
									try {
										// mark wallpaper change as pending
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(assetFile);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

										wallpaperManager.setStream(is);
										is.close();
										// only on success
										this.getActivityTitleForAnalytics();
									} catch (IOException ex) {
										// on failure
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ex) {
							}
						}
					}
				}
			}
		}
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);

	}

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any menu action can set wallpaperPending, so no change broadcast is
        // missed.
        registerReceiver(wallpaperReceiver, filter);
	
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery184183_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display dm = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Column width starts at a third of the shorter screen side and is then stretched to
            // fill the width. Example 1920x1080: min(640, 360)=360; 1920/360=5, and 5 < 5.33 so 6
            // columns; 1920/6=320 px each. On 1080x1920: 360, exactly 3 columns of 360.
            columnWidth = Math.min(dm.getWidth()/3, dm.getHeight()/3);
            columnCount = dm.getWidth() / columnWidth;
            // allow a partial column
            if (columnCount < (double)dm.getWidth() / (double)columnWidth) {
                columnCount++;
            }
            columnWidth = dm.getWidth()/columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutMode is initialised to 1, so the grid branch runs unless that field is
            // changed.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // Spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same ad loading runs again from onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id is the adapter position that PhotoViewHolder put into the menu item.
		int id = item.getItemId();
        // getAdapterPosition gives RecyclerView.NO_POSITION when the holder has no position. Such
        // items go to the superclass.
        if (id != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				// Group 2 is consumed without doing anything; PhotoViewHolder adds only groups 1
				// and 3.
				case 2:
					return true;
				case 1: // Set wallpaper
					if (wallpaperEnabled) {
						// Request code 2 is the case that onRequestPermissionsResult handles, and
						// pendingItemId carries the chosen position across that asynchronous
						// request.
						permissionRequestCode = 2;

						// item that was chosen before permission request
						pendingItemId = id;

						// Already granted: the wallpaper is applied at once. Otherwise the
						// rationale dialog appears first when the system asks for it, and
						// permission is requested only on OK; Cancel does nothing.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick (DialogInterface alertDialog, int buttonId){
										if (buttonId == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Gallery184183.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
										}
									}
								};
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								AlertDialog alertDialog = builder
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, dialogListener)
										.setNegativeButton(android.R.string.cancel, dialogListener)
										.create();
								alertDialog.show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						} else {
							applyWallpaper(pendingItemId);
						}
					}
					return true;
                case 3: // Share picture
	                Intent shareIntent = null;
	                if (shareEnabled) {
		                if (shareEnabled) {
		                	Intent intent = new Intent(Intent.ACTION_SEND);
		                	intent.setType("image/jpeg");
		                	String assetFile = getAssetPath(id);
                            if (assetFile != "") {
                                // The share Uri is the provider authority followed by the asset
                                // path; the stream is declared as image/jpeg whatever the file's
                                // extension.
                                String streamUriString = "content://com.mivorio.dev616791.app645351.provider.FileAssetProvider/" + assetFile;
                                Uri streamUri = Uri.parse(streamUriString);
                                intent.putExtra(Intent.EXTRA_STREAM, streamUri);

                                shareIntent = Intent.createChooser(intent,
                                    getString(R.string.share_using));
                            }
		                }
	                }
	                // An empty asset path leaves shareIntent null, so nothing is started.
	                if (shareIntent != null) {
		                startActivity(shareIntent);
	                }
			        return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Applies the position saved before the permission prompt; a denial leaves it
					// unused.
					applyWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// parentChecker is static, so all instances of this activity share it.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery184183_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
    public final void onIndexChanged(int newIndex) {
	    // Enter photo viewer
	    try {
		    // The viewer class is looked up by name; if it cannot be found the tap is silently
		    // ignored. The position travels in the "index_position" extra, and CLEAR_TOP removes
		    // activities above an existing viewer.
		    Class<?> c = Class.forName("com.mivorio.dev616791.app645351.Gallery184183_Content");
		    Intent intent = new Intent(this, c);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("index_position", newIndex);
		    ActivityLauncher.startActivity(this, intent);
	    } catch (ClassNotFoundException e) {
	    }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    // receiver for wallpaper pending track
	final class WallpaperReceiver extends BroadcastReceiver {
		/**
		 * Receives every ACTION_WALLPAPER_CHANGED broadcast, including changes made by other apps;
		 * as an inner class it reads and clears this activity's wallpaperPending.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// make sure this activity is actually waiting for it
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Supplies one square thumbnail per entry of R.array.Gallery184183_photo_index_files, loaded
	 * through the shared ImageCache, and creates holders that forward taps and context-menu
	 * requests to the activity as IndexListener.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		int filesArrayId = R.array.Gallery184183_photo_index_files;
		private final LayoutInflater inflater;
        private ImageCache imageCache = null;
		Resources resources;
        String[] photoFiles;
		private IndexListener clickListener;

        private int thumbSize;

		public PhotoAdapter(Context context, int thumbSize, IndexListener clickListener) {
			inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
            photoFiles = resources.getStringArray(filesArrayId);
            this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
			if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Thumbnails come from the same asset folder as the full images that getAssetPath
                // resolves, but are listed in a different string array.
                String path = "Gallery184183/gallery_3/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, path);
                // The view is tagged with the path it is waiting for; when getDrawable returns a
                // cached drawable it is shown at once and the tag cleared, while a null result
                // leaves the tag in place with task passed to the cache.
                photoViewHolder.thumbnail.setTag(path);
                BitmapDrawable drawable = imageCache.getDrawable(path, task);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder holder = new PhotoViewHolder(convertView, thumbSize, clickListener);
			return holder;
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private IndexListener clickListener = null;

			/**
			 * columnWidth is the adapter's thumbSize and sets both sides of the thumbnail, keeping
			 * every cell square.
			 */
			public PhotoViewHolder(View itemView, int columnWidth, IndexListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
                // Long-press menus are attached only when at least one of the two menu actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, columnWidth);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(params);
				}
			}
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION, and that value is passed
					// on to onIndexChanged unchanged.
					int position = getAdapterPosition();
					clickListener.onIndexChanged(position);
				}
			}
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and the group id names the action (1
				// wallpaper, 3 share); onContextItemSelected reads both back.
				int id = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
				}
                if (shareEnabled) {
					menu.add(3, id, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
