package com.tms.android.carriers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which TmsHttpRequest.getFileToUri registers a downloaded file with to
 * get its content Uri; it keeps the paths it is given.
 */
public class MediaStoreStandIn extends ContentProvider {
    public static final List<String> PATHS = new ArrayList<>();

    public static void install() {
        PATHS.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PATHS.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return Uri.withAppendedPath(uri, Integer.toString(PATHS.size()));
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
