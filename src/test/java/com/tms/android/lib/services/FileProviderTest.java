package com.tms.android.lib.services;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.tms.android.lib.Util;
import com.tms.android.testing.StandInTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** Files the app shares (logs, images, branding) go out as content URIs of GenericFileProvider. */
public class FileProviderTest extends StandInTest {

    @Test
    public void aCachedFileIsSharedThroughTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getCacheDir(), "tms.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("started".getBytes("UTF-8"));
        }
        Uri uri = Util.UriFromFile(app, log);
        assertEquals("content", uri.getScheme());
        assertEquals(Util.getFileProviderAuthority(app), uri.getAuthority());
        // What a receiving app asks the provider first: the file's name and size.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("tms.log", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(7, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
