package com.elsadex.xmen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, as the gallery and the camera use it; a test sets it up with
 * Robolectric.setupContentProvider(Gallery.class, "media"), and it starts empty. content://media/external/images/media/N
 * names the N-th file put in and answers its path as _data; the images' own Uri answers them all, newest first.
 * Android (SDK 35, for an app that targets 19) asks it to scan the file a camera is to write before the camera
 * starts, and sends the camera the Uri it answers: the file is put in and gets such a name.
 */
public class Gallery extends ContentProvider {
	private static final List<String> files = new ArrayList<>();

	/** Puts the file into the store; gives its name there. */
	static Uri add(File file) {
		files.add(file.getPath());
		return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, files.size());
	}

	/** The file that the name stands for. */
	static File file(Uri uri) {
		return new File(files.get((int) ContentUris.parseId(uri) - 1));
	}

	/** MediaStore.scanFile: the name of the file at arg. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		files.clear();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Media._ID, Media.DATA, Media.MIME_TYPE });
		for (int id = files.size(); id > 0; id--) {
			if (uri.equals(Media.EXTERNAL_CONTENT_URI)
					|| uri.equals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id))) {
				cursor.addRow(new Object[] { id, files.get(id - 1), "image/png" });
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
