package com.tms.android.reports;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store as it was before scoped storage (Android 9 and older): it
 * keeps a row per inserted file path (_data); what is written to a row goes to the streams
 * ReportTestBase registers. Robolectric's media store refuses _data, as Android 10+
 * does for apps targeting it; TmsHttpRequest.getContentUriForFile still inserts it (see the report).
 */
public class LegacyMediaProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        for (int i = 0; i < paths.size(); i++) {
            if (args == null || args.length == 0 || paths.get(i).equals(args[0])) {
                c.addRow(new Object[] {i + 1, paths.get(i)});
            }
        }
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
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
