/*
 * Records a copy of every ContentValues inserted into it in the public list, and answers query,
 * getType, delete and update with null or zero. Tests register it under the contacts authority and
 * read the list afterwards.
 */
package com.tms.android.general;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the device's contacts provider: keeps what is inserted. */
public class DeviceContactsProvider extends ContentProvider {
    public final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied so later changes by the caller cannot alter the record. The
        // returned URI ends in the 1-based count, so the third insert gets id 3.
        inserted.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
