/*
 * Shows a swipeable pager of photos packaged as app assets, each page with a title and caption,
 * and lets the user toggle captions, share the current photo or set it as wallpaper. The pager
 * adapter builds one PhotoViewerFragment per entry of the photo file array and keeps weak
 * references keyed by position; the captions toggle walks these to update pages that are still
 * alive. Sharing copies the asset into internal storage and sends it through a file provider Uri.
 * Setting a wallpaper first checks the external-storage write permission, then copies the asset to
 * the public pictures folder, resolves a media store Uri and offers it to an attach-data chooser,
 * with a direct WallpaperManager route as fallback. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast for a wallpaper change while a direct set is pending,
 * and caption visibility survives recreation under the "CaptionState" key.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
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

public class Gallery184184_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Both are assigned in onCreate, and nearly every handler below dereferences them, so they
	 * must not be used before onCreate has run.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int currentPosition = -1;

	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra instead of the
	 * first page.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Decided once when the activity is constructed; it gates the wallpaper menu entries and both
	 * wallpaper routes.
	 */
	private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
	 * receiver, so the success toast appears only while a direct set is in progress.
	 */
	private boolean wallpaperPending = false;
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * Current caption state; getItem passes it to every newly built fragment, so pages recreated
	 * later pick up the latest toggle.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	/**
	 * Obtained in onCreate before the adapter is attached, so every fragment built by getItem
	 * receives the same cache.
	 */
	private ImageCache imageCache = null;
    /**
     * Set to 2 by setWallpaper, which is the request code onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    final class WallpaperSetReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state;
	 * fragmentRefs lets the activity reach the live ones without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Keys are page positions; a value may hold a cleared reference after its page was
		 * destroyed, so readers must check get() for null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Clearing the reference makes the captions loop in onOptionsItemSelected skip this
			// destroyed page.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> r = fragmentRefs.get(position);

			if (r != null)
			{
				r.clear();
			}
		}

		@Override
		public int getCount()
		{
			// The page count is the length of the photo file array; the title and caption arrays
			// must be at least as long, or getItem indexes past their end.
			return getResources().getStringArray(R.array.Gallery184184_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources r = getResources();

			if (r != null)
			{
				String[] photos = r.getStringArray(R.array.Gallery184184_photo_files);
				String[] titles = r.getStringArray(R.array.Gallery184184_photo_titles);
				String[] captions = r.getStringArray(R.array.Gallery184184_photo_captions);

				if (photos != null && titles != null && captions != null)
				{
					// The three arrays are read in parallel, so position 2 takes the third file,
					// the third title and the third caption.
					final String photoFile = photos[position];

					// The asset path carries the same "Gallery184184/gallery_4/" prefix that
					// getPhotoPath builds, so saving and sharing read the file shown here.
					PhotoViewerFragment photoViewer = PhotoViewerFragment.newInstance("Gallery184184/" + "gallery_4/" + photoFile, titles[position], captions[position], captionsVisible, imageCache);
					return photoViewer;
				}
			}

			return null;
		}

		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already attached for this position or else
			// builds one through getItem, so this method is also how updateFragmentState reaches a
			// page.
			Object instantiatedItem = super.instantiateItem(container, position);

			if (instantiatedItem != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)instantiatedItem;
				// Any older reference for the position is cleared and replaced, so the map always
				// points at the fragment currently in use.
				WeakReference<Fragment> r = fragmentRefs.get(position);

				if (r != null)
				{
					r.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return instantiatedItem;
		}
	}

	/**
	 * Copies the asset into the public Pictures/"Dichos y Refranes" folder under a name that does
	 * not exist yet. When the copy throws, the partial file is deleted and a toast tells of the
	 * failure; the planned file Uri is still returned.
	 */
	private Uri saveImage(int position, boolean forWallpaper)
	{
		// getPhotoPath yields "" for an out-of-range position or an empty entry, which ends the
		// save with a null result.
		String photo = getPhotoPath(position);

		if (photo != "")
		{
			Uri srcFile = Uri.parse(photo);

			if (srcFile != null)
			{
				AssetManager am = getResources().getAssets();
				File fileToSave = null;
				// For the wallpaper case an asset "sunset.png" gives prefix "wallpaper" and
				// extension ".png", so the candidates become wallpaper.png, wallpaper1.png and so
				// on.
				String absName = srcFile.getLastPathSegment();
				String filePrefix = absName;
				// A name without a dot falls back to the ".jpg" extension.
				String fileExt = absName != null && absName.contains(".") ? absName.substring(absName.lastIndexOf(".")) : ".jpg";

				if (forWallpaper)
				{
					if (absName == null || "".equals(absName))
					{
						filePrefix = "wallpaper";
						fileExt = ".jpg";
					}
					else
					{
						filePrefix = "wallpaper";
						fileExt = absName.contains(".") ? absName.substring(absName.lastIndexOf(".")) : ".jpg";
					}
				}
				else
				{
					if (absName == null || "".equals(absName))
					{
						filePrefix = "image";
						fileExt = ".jpg";
					}
				}

				// Before API 8 the public pictures directory has to be built by hand.
				File rootDir;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dichos y Refranes");
				}
				else
				{
					rootDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dichos y Refranes");
				}

				if (!rootDir.exists())
				{
					// If the folder still cannot be created, opening the output stream later
					// throws and the catch below handles it.
					rootDir.mkdirs();
				}

				String nextPath = null;
				String outputPath = rootDir.getAbsolutePath();

				if (outputPath != null)
				{
					nextPath = uniqueFileName(outputPath, filePrefix, fileExt);
				}

				Uri fileUri = null;

				if (nextPath != null)
				{
					fileUri = Uri.parse(nextPath);

					if (fileUri != null)
					{
						fileToSave = new File(fileUri.getPath());
					}
				}

				if (fileToSave != null)
				{
					try
					{
						// AssetFileDescriptor access needs the asset stored uncompressed in the
						// package; a compressed asset throws here and ends in the catch.
						AssetFileDescriptor afd = am.openFd(photo);

						copyAssetToFile(afd, fileToSave);

						// Notify the media scanner service to scan our new file.
						Intent mediaChangeIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						// The scan runs asynchronously, so getMediaStoreUri may still find no row
						// and then inserts one itself.
						sendBroadcast(mediaChangeIntent);
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						// Removes the partly written copy so a broken file is not left in the
						// pictures folder.
						fileToSave.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				// The planned Uri is returned whether or not the copy succeeded.
				return fileUri;
			}
		}

		return null;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, input
	 * first, and an IOException from a close is rethrown to the caller as well.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException
	{
		InputStream sourceStream = null;
		OutputStream outputStream = null;

		try
		{
			byte[] buffer = new byte[8192];
			sourceStream = new BufferedInputStream(afd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
			int bytesRead;

			while ((bytesRead = sourceStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			try
			{
				if (sourceStream != null)
				{
					sourceStream.close();
				}

				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Looks up the image row whose DATA column equals the file's absolute path; a match with id 42
	 * becomes EXTERNAL_CONTENT_URI with "/42" appended. Without a match a new row is inserted for
	 * an existing file, and a missing file gives null.
	 */
	private static Uri getMediaStoreUri(Context context, File file)
	{
		final String absPath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { absPath }, null);

		if (cursor != null && cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			cursor.close();
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			return uri;
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
			// Not indexed yet: add the file to the media store.
			if (file.exists())
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, absPath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			else
			{
				return null;
			}
		}
	}

	private static String uniqueFileName(String rootDirPath, String filePrefix, String fileExt)
	{
		String fileName = filePrefix + fileExt;
		File fileTest = new File(rootDirPath, fileName);
		int count = 0;

		while (fileTest.exists())
		{
			++count;
			fileName = filePrefix + count + fileExt;
			fileTest = new File(rootDirPath, fileName);
		}

		return "file://" + rootDirPath + File.separator + fileName;
	}

	private void setWallpaper()
	{
        // Assigned before any request so the rationale dialog's callback uses the code that
        // onRequestPermissionsResult handles.
        permissionRequestCode = 2;

		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Check if we should show the rationale window as to why this permission is needed.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Both dialog buttons share one listener; only the positive button goes on to
				// request the permission, and cancel ends the flow.
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Gallery184184_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
						}
					}
				});
			}
			else
			{
				// No rationale needed, request the permission directly.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}
		else
		{
			// With the permission already held, the wallpaper is applied at once for the page on
			// screen.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
	{
	    new android.support.v7.app.AlertDialog.Builder(this)
	            .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
	            .create()
	            .show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// A cancelled request can deliver an empty grantResults array, which the length
				// check turns into no action; when granted, the page current at that moment is
				// used.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Copies the asset into internal storage under the current time in milliseconds plus the
	 * asset's extension, then attaches a file provider Uri with a read grant. Returns null when
	 * sharing is off, the path is empty or any step throws.
	 */
	private Intent buildShareIntent(int position)
	{
		if (shareEnabled)
		{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");

				String photo = getPhotoPath(position);

				if (photo != "")
				{
					Uri uri;
					String suffix = photo.contains(".") ? photo.substring(photo.lastIndexOf(".")) : ".jpg";
					String fileName = System.currentTimeMillis() + suffix;
					File imageFile = new File(getFilesDir(), fileName);

					// The try-with-resources closes both streams even on failure; any exception
					// returns null so no share starts.
					try (InputStream is = this.getAssets().open(photo);
							FileOutputStream outputStream = new FileOutputStream(imageFile))
					{
						byte[] buffer = new byte[1024];
						int read;

						// Stops on the first read that returns zero or less.
						while ((read = is.read(buffer, 0, buffer.length)) > 0)
						{
							outputStream.write(buffer, 0, read);
						}

						outputStream.close();
						is.close();

						uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
						// The read grant lets the receiving app open the content Uri without
						// storage permission of its own.
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					catch (Exception e)
					{
						return null;
					}
				}
				else
				{
					return null;
				}

				return shareIntent;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Callers must check for null, which comes back when sharing is off or building the share
	 * intent failed.
	 */
	private Intent createShareChooser(int position)
	{
		if (shareEnabled)
		{
			Intent shareIntent = buildShareIntent(position);

			if (shareIntent != null)
			{
				Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));

				return chooser;
			}
		}

		return null;
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Apply the caption state to the scrolled page and the one after it.
		updateFragmentState(position, captionsVisible, false);
		updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		pager.currentView = null;
		updateFragmentState(position, captionsVisible, false);
	}

	private void updateFragmentState(int position, boolean captionsOn, boolean animate)
	{
		// The range check lets the scroll callback pass position + 1 on the last page without effect.
		if (position >= 0 && position < pagerAdapter.getCount())
		{
			// Returns the page's existing fragment when there is one, otherwise builds it via
			// getItem, and in both cases refreshes fragmentRefs.
			Object instantiatedObj = pagerAdapter.instantiateItem(pager, position);

			if (instantiatedObj != null)
			{
				PhotoViewerFragment adjacentFragment = (PhotoViewerFragment)instantiatedObj;
				adjacentFragment.setCaptionsVisible(captionsOn, animate);
			}
		}
	}

	/**
	 * Callers treat the "" result as failure, so an empty array entry behaves like an out-of-range
	 * position.
	 */
	private String getPhotoPath(int position)
	{
		String[] photos = getResources().getStringArray(R.array.Gallery184184_photo_files);

		if (position >= 0 && position < photos.length && !"".equals(photos[position]))
		{
			return "Gallery184184/" + "gallery_4/" + photos[position];
		}

		return "";
	}

	/**
	 * From API 9 on this always takes the attach route; the direct WallpaperManager path is
	 * reached only below 9 when the chooser is not preferred.
	 */
	private void applyWallpaper(int position)
	{
		if (!wallpaperEnabled)
		{
			return;
		}

		String photo = getPhotoPath(position);

		// From API 9, or when the chooser is preferred, hand the image to a chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser())
		{
			attachAsWallpaper(position);

			return;
		}

		// Otherwise set the wallpaper directly through the WallpaperManager.
		if (photo != "")
		{
			try
			{
				// The flag is raised before setStream so a wallpaper-changed broadcast it causes
				// finds it set and shows the success toast.
				this.wallpaperPending = true;
				InputStream is = getResources().getAssets().open(photo);
				WallpaperManager manager = WallpaperManager.getInstance(this);
				manager.setStream(is);
				is.close();
				getActivityTitleForAnalytics();
			}
			catch (java.io.IOException ex)
			{
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void attachAsWallpaper(int position)
	{
		if (!wallpaperEnabled)
		{
			return;
		}

		String photo = getPhotoPath(position);

		if (photo != "")
		{
			// Save a copy to external storage and look it up in the media store.
			Uri savedWallpaper = saveImage(position, wallpaperEnabled);

			File file = new File(savedWallpaper.getPath());
			// A media store content Uri, rather than the file path, is what the chooser target
			// receives.
			Uri imageUri = getMediaStoreUri(this, file);

			if (imageUri != null)
			{
				// ACTION_ATTACH_DATA lets the user choose which app uses the image, with read and
				// write grants on the content Uri.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(imageUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try
				{
					startActivity(chooser);
				}
				catch (ActivityNotFoundException e)
				{
					// No activity handles the chooser: use the fallback handler if there is one,
					// else set the wallpaper directly.
					if (WallpaperSupport.hasFallbackHandler())
					{
						WallpaperSupport.runFallback(this);
					}
					else
					{
						try
						{
							if (photo != "")
							{
								try
								{
									// Same direct route as applyWallpaper, used when no activity
									// could take the chooser and no fallback handler exists.
									wallpaperPending = true;
									InputStream is = getResources().getAssets().open(photo);
									WallpaperManager manager = WallpaperManager.getInstance(this);
									manager.setStream(is);
									is.close();
									getActivityTitleForAnalytics();
								}
								catch (java.io.IOException ex)
								{
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException e2)
						{
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Items are told apart by group id (1 wallpaper, 3 share), all with item id 0, which is
		// what onContextItemSelected switches on.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// This local value shadows the field and is read fresh from the pager for each selection.
		int currentPosition = pager.getCurrentItem();

		if (currentPosition == -1)
		{
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId())
		{
			case 1:
				if (wallpaperEnabled)
				{
					setWallpaper();
				}

				return true;

			case 2:
				return true;

			case 3:
				if (shareEnabled)
				{
					Intent chooser = createShareChooser(currentPosition);

					if (chooser != null)
					{
						startActivity(chooser);
					}
				}

				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Inflated items are then removed by flag, and the share item is added in code with
		// R.id.share so onOptionsItemSelected handles it.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsEnabledByDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.captions:
				captionsVisible = !captionsVisible;
				int page = pager.getCurrentItem();

				// Update the view and the text for the current fragment.
				updateFragmentState(page, captionsVisible, true);

				// Update every other fragment that is still alive.
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					Fragment fragment = null;
					// Every live page other than the current one is updated; destroyed pages get
					// the new state from captionsVisible when getItem rebuilds them.
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);

					if (ref != null)
					{
						fragment = ref.get();
					}

					PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;

					if (i != page && pvf != null)
					{
						pvf.setCaptionsVisible(captionsVisible, false);
					}
				}

				return true;

			case R.id.share:
				page = pager.getCurrentItem();
				Intent chooser = createShareChooser(page);

				if (chooser != null)
				{
					startActivity(chooser);
				}

				return true;

			case R.id.set_as_wallpaper:
				setWallpaper();
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			// Read back under the same key, with default true, by onCreate and
			// onRestoreInstanceState.
			outState.putBoolean("CaptionState", this.captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery184184_activity_title);
		// -1 means no starting page was requested.
		int i = -1;

		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsEnabledByDefault;
		}

		// Must be set before the adapter is created so getItem passes a non-null cache to the
		// first fragments.
		imageCache = ImageCache.getInstance(this);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
		// lifetime.
		registerReceiver(wallpaperChangeReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);

		// Set the page margin to 16dp.
		int displayPageMarginInDp = 16;
		// Converts 16 dp to pixels for the current screen, for example 32 px at a density of 2.0.
		int pageMarginInPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayPageMarginInDp, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMarginInPx);
		// The adapter is attached before setCurrentItem below, so the requested start page can be
		// reached.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex)
		{
			Bundle extras = getIntent().getExtras();

			if (extras != null)
			{
				i = extras.getInt("index_position", -1);
			}

			if (i != -1)
			{
				// ViewPager clamps the index into the page range, and passing false jumps there
				// without scrolling.
				pager.setCurrentItem(i, false);
			}
		}

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdSettings.Placement.CONTENT);
	}

	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery184184_activity_title);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregistering balances the registerReceiver in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected int getDetailOverridesResId()
	{
		// The two unpinned detail styles are swapped for their pinned counterparts; any other
		// style passes through unchanged.
		int detailTheme = super.getDetailOverridesResId();

		if (detailTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (detailTheme == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}

		return detailTheme;
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdSettings.Placement.CONTENT);
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isParentReachable()
	{
		// parentChecker is static, so all instances of this activity share one checker.
		return parentChecker.isReachable(this, "material");
	}
}
