/*
 * Shows a swipeable gallery of photos stored as assets, one PhotoViewerFragment per page, with
 * file names, titles and captions read from three parallel string-array resources. One
 * captionsVisible flag drives every page's caption state: the pager listener pushes it to pages
 * during swipes, the options menu toggles it, and saved instance state keeps it across recreation
 * under "CaptionState". Sharing copies the current asset into the app's files folder and sends a
 * provider URI. Setting a wallpaper first checks storage permission, then either copies the photo
 * to the public Pictures folder and offers a "set as" chooser, or streams the asset straight into
 * WallpaperManager. onCreate must create imageCache before the adapter is attached, and the
 * wallpaper receiver it registers is unregistered in onDestroy.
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
import android.content.res.AssetManager;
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

/**
 * Implements the page-change listener itself so that caption state follows captionsVisible on the
 * pages that are on screen while the user swipes.
 */
public class Gallery184182_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Builds a new PhotoViewerFragment for each page and records it by position, so the caption
	 * toggle can reach fragments that are still alive without holding them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position. Entries are only cleared, never removed, so get() on a reference
		 * can return null for a destroyed or collected fragment, and callers must check for that.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Runs after the base class has removed the fragment; clearing the reference makes the
			// caption loop in onOptionsItemSelected skip this position.
			WeakReference<Fragment> f = fragmentRefs.get(position);
			if (f != null) {
				f.clear();
			}
		}	

		@Override
		public final int getCount() {
			// Read fresh on each call. getItem indexes the files, titles and captions arrays with
			// the same position, so all three must have at least this many entries.
			String[] files = Gallery184182_Content.this.getResources().getStringArray(R.array.Gallery184182_photo_files);
			return files.length;
		}

		@Override
		public final Fragment getItem(int position) {
			PhotoViewerFragment object = null;
			
			Resources res = Gallery184182_Content.this.getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery184182_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery184182_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery184182_photo_captions);
				if (files != null && titles != null && captions != null) {
					// The prefix must match the one in getPhotoAssetPath. captionsVisible and
					// imageCache are read when the fragment is created, so a page made later picks
					// up the current caption state.
					object = PhotoViewerFragment.newInstance("Gallery184182/gallery_2/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
				}
			}
			// Null only when the resources or one of the arrays is null.
			return object;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment it already holds for this position and calls
			// getItem only when it has none; applyCaptionState relies on this to reach a page.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;

				// A position can be instantiated again after destruction, so any older reference
				// is cleared before the new fragment is stored.
				WeakReference<Fragment> f = fragmentRefs.get(position);
				if (f != null) {
					f.clear();
				}
			
				fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return fragment;
		}
		
	}

	/**
	 * Used both for a direct request and, through storagePermissionRequestCode, for a request made
	 * from the rationale dialog; onRequestPermissionsResult matches on it.
	 */
	private static final int REQUEST_PERMISSION_FOR_WALLPAPER = 2;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.ParentChecker navigationHelper =  new MivorioActivity.ParentChecker();
	
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean startAtIndexExtra = true;
	
	private int storagePermissionRequestCode;

	
	// Feature flags
	private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Set just before a wallpaper is set from this activity and reset by the receiver or on an
	 * IOException, so only those changes show the success toast.
	 */
	private boolean awaitingWallpaperResult = false;
	/**
	 * Overwritten in onCreate from saved state or from captionsAvailable.
	 */
	private boolean captionsVisible = captionsAvailable;
	private ImageCache imageCache = null;

	final class WallpaperChangeReceiver extends BroadcastReceiver {
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// ACTION_WALLPAPER_CHANGED also arrives for changes made outside this activity; the
			// flag limits the toast to one per set started here.
			if (awaitingWallpaperResult) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperResult = false;
			}
		}
	}

	// Called while the pager scrolls
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, position is the page on the left and position + 1 the page coming in, so
		// both match captionsVisible before they show; on the last page position + 1 falls out of
		// range and applyCaptionState ignores it.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);
	}

	// Called when a new page becomes selected
	@Override
	public final void onPageSelected(int position) {
		// Clears the pager's currentView reference before the newly selected page's caption state
		// is applied.
		viewPager.currentView = null;
		applyCaptionState(position, captionsVisible, false);
	}

	// Called when the scroll state changes
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * This copies the asset into the public Pictures subfolder under a unique name and asks the
	 * media scanner to index it. It returns null when the index has no asset. When the copy
	 * throws, the partial file is deleted and a toast tells of the failure.
	 */
	private Uri saveToPictures(int itemToShow, boolean isWallpaper) {
		Uri saveUri = null;
		
		String assetPath = getPhotoAssetPath(itemToShow);
		if (assetPath != "") {
			Uri embeddedUri = Uri.parse(assetPath);
			if (embeddedUri != null) {
				String filename = embeddedUri.getLastPathSegment();
				// The extension is the text from the last dot, so "sea.view.png" gives ".png"; a
				// name without a dot falls back to ".jpg".
				String fileExt = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
				// Wallpaper copies always use the base name "wallpaper" and keep the extension, so
				// "sea.png" is saved as wallpaper.png, then wallpaper1.png, and so on through
				// uniqueFileUri.
				if (isWallpaper) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileExt = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						fileExt = ".jpg";
					}
				}
				
				File folder = null;
				
				// Below API 8 there is no public Pictures directory call, so the same path is
				// built by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folder = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
				} else {
					folder = new File(Environment.getExternalStorageDirectory() +File.separator + "Pictures" + File.separator + "Dichos y Refranes");
				}
				
				// If the folder still cannot be created, opening the output file throws, and that
				// IOException is handled by the catch below.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				String s = folder.getAbsolutePath();
				if (s != null) {
					// Find a unique file name
					s = Gallery184182_Content.uniqueFileUri(s, filename, fileExt);
				}
				File f = null;
				if (s != null) {
					saveUri = Uri.parse(s);
					if (saveUri != null) {
						f = new File(saveUri.getPath());
					}
				}
				
				if (f != null) {
					try {
						// Copy the image to our Pictures folder
						Resources res = Gallery184182_Content.this.getResources();
						AssetManager am = res.getAssets();
						// openFd works only for assets stored uncompressed in the package; for a
						// compressed asset it throws an IOException, which takes the catch path.
						Gallery184182_Content.copyAssetToFile(
							am.openFd(assetPath),
							f);
						
						// Tell the media scanner about the new file so it gets indexed
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri);
						Gallery184182_Content.this.sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// Deletes the partly written file so it is not left behind and does not
						// push a later save onto the next numbered name.
						f.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}
		// saveUri is set before the copy, so after a failed copy the planned URI is still
		// returned; findMediaUri then finds no file behind it and returns null.
		return saveUri;
	}

	
	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI. With no row but an existing file, it inserts a row holding only the path,
	 * which covers a file the scan broadcast has not indexed yet. It returns null when the file
	 * does not exist.
	 */
	private static Uri findMediaUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		//SELECT _ID FROM MediaStore.Images.Media.EXTERNAL_CONTENT_URI WHERE MediaStore.Images.Media.DATA =filePath
		Cursor cursor = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[]{ MediaStore.Images.Media._ID },
			MediaStore.Images.Media.DATA + "=? ",
			new String[]{ filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			// _ID is the only projected column; an id of 42 gives the images URI with "/42"
			// appended.
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return Uri.withAppendedPath(baseUri, String.valueOf(id));
		}
		// Closes the cursor when the query matched no row; the match path closed it already.
		if (cursor != null) {
			cursor.close();
		}
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}

	
    private static String uniqueFileUri(String folderPath, String baseName, String fileExt) {
    	File f = null;
        String uniqueFileName = baseName + fileExt;
        
        boolean done = false;
        int suffix = 0;
        while (!done) {
        	f = new File(folderPath, uniqueFileName);
            if (f.exists()) {
                suffix++;
                uniqueFileName = baseName + suffix + fileExt;
            } else {
                done = true;
            }
        }

        return "file://" + folderPath + File.separator + uniqueFileName;      	
    }

    private void requestStorageAndSetWallpaper() {
        // Kept in a field because the dialog listener runs later and must send the same request
        // code.
        storagePermissionRequestCode = REQUEST_PERMISSION_FOR_WALLPAPER;

    	boolean storagePermitted = (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    	if (!storagePermitted) {
    		// The rationale check is false before the first request and after "don't ask again",
    		// so the request goes out directly; it is true after an earlier denial, and then a
    		// dialog explains first.
    		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_FOR_WALLPAPER);
    		} else {
    			// We should display a message before requesting the permission
    			String message = getString(R.string.file_save_permission_request);
    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same listener serves both buttons, so only the positive button
						// requests; cancel ends the flow without setting a wallpaper.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery184182_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
						}
					}
				};
				showConfirmDialog(message, listener);
    		}
    	} else {
    		// Already granted, so it goes on with the page showing now.
    		setAsWallpaper(viewPager.getCurrentItem());
    	}
    }

	/**
	 * The range check keeps -1 and one past the last page out; instantiateItem returns the live
	 * fragment or creates one through getItem.
	 */
	private void applyCaptionState(int index, boolean visibleOrNot, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			Object object = pagerAdapter.instantiateItem(viewPager, index);
			if (object != null) {
				PhotoViewerFragment viewer = (PhotoViewerFragment)object;
				viewer.setCaptionsVisible(visibleOrNot, animate);
			}
		}
	}
	
	/**
	 * Streams the asset through an 8 KB buffer into dst, replacing its contents. Both streams are
	 * closed in finally, and any IOException from the copy or a close is printed and rethrown to
	 * the caller.
	 */
	private static void copyAssetToFile (AssetFileDescriptor src, File dst) throws IOException {
	    int numbytes;
	    byte[] buffer = new byte[8192];
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = new BufferedInputStream (src.createInputStream());
        	out = new BufferedOutputStream (new FileOutputStream (dst));
        	 while ((numbytes = in.read (buffer)) != -1){
        		 out.write (buffer, 0, numbytes);
        	 }
        } catch(IOException e){
            e.printStackTrace ();
            throw e;
        } finally {
        	try {
	            if (in != null) {
	            	in.close ();
	            }
	            if (out != null) {
	            	out.close ();
	            }
        	} catch(IOException e){
                e.printStackTrace ();
                throw e;
            }
        }
	}
	
	/**
	 * One listener is attached to both buttons, so it must check which button was pressed.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		
		builder.setMessage(message)
			   .setPositiveButton(android.R.string.ok, listener)
			   .setNegativeButton(android.R.string.cancel, listener);
		
		builder.create().show(); 
	}
	
	/**
	 * Copies the asset into the app's private files folder under the current time in milliseconds
	 * plus its extension, such as 12345.png, and attaches a content URI from FileProviderWrapper
	 * under the package name + ".provider". It returns null when sharing is off, the path is
	 * empty, or any step throws.
	 */
	private Intent createShareIntent(int itemToShow) {
		Intent shareIntent = null;
		
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			
			String assetPath = getPhotoAssetPath(itemToShow);
			if (assetPath != "") {
				String fileExt = assetPath.contains(".") ? assetPath.substring(assetPath.lastIndexOf(".")) : ".jpg";
				
				// Write the image to a file
				String fileName = System.currentTimeMillis() + fileExt;
				File file = new File(this.getFilesDir(), fileName);
				try (InputStream inputStream = getAssets().open(assetPath);
						FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];

					int read;
					// Copies in 1 KB reads until read returns no more bytes.
					while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
						fileOutputStream.write(buffer, 0, read);
					}
					fileOutputStream.close();
					
					inputStream.close();

					// Grant read access to the file through the provider
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					// Lets the app chosen by the user read the provider URI without holding a
					// permission of its own.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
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
	 * Wraps the share intent in a chooser titled with share_using; a null share intent gives a
	 * null result.
	 */
	private Intent createShareChooser(int itemToShow) {
		Intent shareIntent = null;

		if (shareEnabled) {
			Intent actualIntent = createShareIntent(itemToShow);
			if (actualIntent != null) {
				shareIntent = Intent.createChooser(actualIntent, this.getString(R.string.share_using));				
			}
		}
		
		return shareIntent;
	}
	
	/**
	 * Get the asset path corresponding to the supplied index
	 * @param index position of the photo in the gallery
	 */
	private String getPhotoAssetPath(int index) {
		String assetFolderAndFile = "";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery184182_photo_files);
		// An out-of-range index or a blank entry in the array gives the empty string.
		if (index >= 0 && index < photoFiles.length) {
			if (!"".equals(photoFiles[index])) {
				assetFolderAndFile = "Gallery184182/gallery_2/" + photoFiles[index];
			}
		}
		return assetFolderAndFile;
	}

	private void setAsWallpaper(int itemToShow)
	{
		if (wallpaperEnabled) {
			// From API 9 on, or when WallpaperSupport asks for it, the user picks the app through
			// a chooser; otherwise the asset stream goes directly to WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
				// Let the system show a chooser for using the image
				openSetAsChooser(itemToShow);
			} else {
				// Set the wallpaper directly with the WallpaperManager
				
				String assetPath = getPhotoAssetPath(itemToShow);
				if (assetPath != "") {
					try {
						// Set before setStream so that the broadcast raised by the change shows
						// the success toast.
						awaitingWallpaperResult = true;
						Resources res = Gallery184182_Content.this.getResources();
						AssetManager am = res.getAssets();
		
						InputStream inStream = am.open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(inStream);
						inStream.close();

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						awaitingWallpaperResult = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}			
			}
		}
	}

	/**
	 * Copies the photo to the public Pictures folder, resolves its MediaStore URI and offers it
	 * with ACTION_ATTACH_DATA, the system's "set as" action. wallpaperEnabled is passed as the
	 * wallpaper flag, so the copy is named wallpaper with a number if needed.
	 */
	private void openSetAsChooser(int itemToShow) {
		if (wallpaperEnabled) {
			Uri resourceUri = null;
	
			String assetPath = getPhotoAssetPath(itemToShow);
			if (assetPath != "") {
				Uri saveUri = saveToPictures(itemToShow, wallpaperEnabled);
				File f = new File(saveUri.getPath());
				resourceUri = findMediaUri(this, f);
				
				// Null when the copy produced no file; nothing is shown in that case.
				if (resourceUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(resourceUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Read and write grants let the chosen app open the MediaStore URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					getActivityTitleForAnalytics();
					
					try {
						startActivity(chooser);
					} catch(ActivityNotFoundException anfe) {
						// When no activity can take the chooser, the WallpaperSupport fallback
						// goes first; otherwise the asset is set directly, as in setAsWallpaper.
						if (WallpaperSupport.hasFallbackHandler()) {
							WallpaperSupport.runFallback(this);
						} else {
							// No chooser available! Fall back to using the WallpaperManager directly
							try {
								if (assetPath != "") {
									awaitingWallpaperResult = true;
									Resources res = Gallery184182_Content.this.getResources();
									AssetManager am = res.getAssets();
					
									InputStream inStream = am.open(assetPath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(inStream);
									inStream.close();
					
									getActivityTitleForAnalytics();
								}
							} catch (NullPointerException e) {
								;
							} catch (IOException e) {
								awaitingWallpaperResult = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}			
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery184182_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart; any other style is returned
		// unchanged.
		int detailOverridesResId = super.getDetailOverridesResId();

		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}
    
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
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
    	boolean handled = false;

    	// Get the index of the photo that is currently visible in the ViewPager
    	// This determines what photo gets shared or set as wallpaper
    	int itemToShow = viewPager.getCurrentItem();
    	
    	if (itemToShow != -1) {
    		switch (item.getGroupId()) {
	    		case 1:
	    			if (wallpaperEnabled) {
		    			// Ask for storage access first, then set the wallpaper
		    			requestStorageAndSetWallpaper();
	    			}
	    			handled = true;
		    		break;
	    		case 2:
	    			// No menu items are added with this group
	    			handled = true;
	    			break;
	    		case 3:
		    		if (shareEnabled) {
		    			Intent chooser = createShareChooser(itemToShow);
		    			if (chooser != null) {
		    				startActivity(chooser);
		    			}
		    		}
		    		handled = true;
		    		break;
    		}
    	}
    	if (!handled) {
    		return super.onContextItemSelected(item);
    	} else {
    		return true;
    	}
    }
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery184182_activity_title);

		if (savedInstanceState != null) {
			// Falls back to true when the saved bundle has no "CaptionState" key.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsAvailable;
		}
		
		// This must be set before the adapter is attached, because getItem hands imageCache to
		// every new fragment.
		imageCache = ImageCache.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the page gap; at a density of 2.0 that is 32 px.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));  // Set the space between pages
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (startAtIndexExtra) {
			Bundle extras = getIntent().getExtras();
	    	int index = -1;
	    	if (extras != null) {
	    		index = extras.getInt("index_position", -1);
	    	}
			// -1 means the extra is missing; the jump is made without animation so the pager opens
			// on that page.
			if (index != -1) {
			  	viewPager.setCurrentItem(index, false);
			}
		}
		
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	// Group ids 1 and 3 are what onContextItemSelected switches on.
    	menu.setHeaderTitle(R.string.photo_context_menu_title);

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
			// The captions and wallpaper items come from the menu resource and are removed when
			// their feature is off; the share item is added in code and kept in the action bar.
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Load the banner into the content layout
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates its change; other live pages change at once through
				// their weak references; pages not yet created get the new value from getItem.
				captionsVisible = !captionsVisible;
				int currentlyVisiblePage = viewPager.getCurrentItem();
				applyCaptionState(currentlyVisiblePage, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment f = (PhotoViewerFragment)fragment;
					if (i != currentlyVisiblePage && f != null) {
						f.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
				
			case R.id.set_as_wallpaper:
				requestStorageAndSetWallpaper();
				break;

			case R.id.share:
				// Get the index of the photo that is currently visible in the ViewPager
				// This determines what photo gets shared in the social share intent
				int itemToShow = viewPager.getCurrentItem();
				Intent chooser = createShareChooser(itemToShow);
				if (chooser != null) {
					startActivity(chooser);
				}
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
    	super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    	case REQUEST_PERMISSION_FOR_WALLPAPER:
            	// Only one permission was requested, so only the first result is checked; a denial
            	// does nothing.
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setAsWallpaper(viewPager.getCurrentItem());
            	}
            	break;
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
		return;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState != null) {
	    	// Reads the same key and default as onCreate, before the base class restores the rest
	    	// of the state.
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
			// Read back under the same key by onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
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
		// onCreate looks up R.id.pager and R.id.contentAdLayout, so this layout must contain both.
		setContentView(R.layout.photo_main);
	}

}
