/*
 * Serves files from the APK's asset directory through content URIs. The URI path, without its
 * leading slash, names the asset, which is opened with the AssetManager captured in onCreate.
 * query returns one metadata row, and every URI is reported as image/jpeg. Insert, update and
 * delete change nothing.
 */
package com.mivorio.dev616791.app645351;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider implementation for extracting files from the APK's asset directory.
 */
public class FileAssetProvider extends ContentProvider {
	/**
	 * Set once in onCreate; every open and query method reads it, so none works before the
	 * provider is created.
	 */
	private AssetManager assets;

	/**
	 * Uses the application singleton rather than the provider's context; the URI is formatted into
	 * the localized message.
	 */
	private static String buildErrorMessage(Uri uri) {
		Context context = MivorioApplication.getInstance();
		return context.getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		assets = context.getAssets();
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		// For a path of "/images/a.jpg" this yields the asset name "images/a.jpg".
		String assetPath = uri.getPath().substring(1);

		if (assetPath == null) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}

		try {
			return assets.openFd(assetPath);
		} catch (IOException e) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	/**
	 * Resolves the asset exactly as openAssetFile does; mimeTypeFilter and opts are not consulted.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		String assetPath = uri.getPath().substring(1);

		if (assetPath == null) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}

		try {
			return assets.openFd(assetPath);
		} catch (IOException e) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String assetPath = uri.getPath().substring(1);

		// Zero also marks a size that could not be read, so the SIZE column is dropped for assets
		// that fail to open.
		long length = 0;
		if (assetPath != null) {
			try {
				AssetFileDescriptor fd = assets.openFd(assetPath);
				if (fd != null) {
					length = fd.getLength();
					try {
						// The descriptor is opened only to read its length, so a failed close is
						// ignored.
						fd.close();
					} catch (IOException ignored) {
					}
				}
			} catch (IOException e) {
				// could not get size of asset
			}
		}

		String[] cols;
		// For example, a 2048-byte asset gets four columns, while a missing asset gets three and
		// no size.
		if (length == 0) {
			cols = new String[]{
					OpenableColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA};
		} else {
			cols = new String[]{
					OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA};
		}
		MatrixCursor cursor = new MatrixCursor(cols);

		Object[] values;
		if (length == 0) {
			// Values must match the column order above; the DATA column holds the last path
			// segment, not a file path.
			values = new Object[]{
					uri.getLastPathSegment(),
					"image/jpeg",
					uri.getLastPathSegment()};
		} else {
			values = new Object[]{
					uri.getLastPathSegment(),
					length,
					"image/jpeg",
					uri.getLastPathSegment()};
		}

		cursor.addRow(values);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
