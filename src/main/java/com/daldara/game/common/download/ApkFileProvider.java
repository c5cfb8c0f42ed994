package com.daldara.game.common.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.daldara.game.common.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a downloaded APK in CommonUtils.getSDPath()/apk/ to the package installer, read-only, by a
 * content URI: Android 7 and later refuse to hand another app a file URI.
 */
public class ApkFileProvider extends ContentProvider {

	static Uri uriFor(Context context, String fileName) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apk").appendPath(fileName).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// only the file name counts, so a URI cannot reach outside the folder
		File file = new File(CommonUtils.getInstance().getSDPath() + "/apk/", new File(uri.getLastPathSegment()).getName());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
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
