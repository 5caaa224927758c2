package com.melnelor.client.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melnelor.client.db.FileManageUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the camera's picture file, image/camer/tempavatar.jpg, under a content:// address (PICTURE)
 * that Photo.startCamer hands to the camera, which may not be handed a file:// address; the camera
 * writes through it, and the caller reads the file back.
 */
public class CameraFileProvider extends ContentProvider {

	public static final Uri PICTURE = Uri.parse("content://com.melnelor.client.camera/tempavatar.jpg");

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File picture = new File(FileManageUtil.findByFileDirName("image/camer/").getPath() + "/tempavatar.jpg");
		return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
