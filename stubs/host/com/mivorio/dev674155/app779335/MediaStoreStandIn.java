// Host stand-in for the device's media store (authority "media"): Robolectric's own refuses rows
// that name _data, as Android 10 and later do, while the app inserts with _data as the Android it
// was written for allowed. It keeps the rows it is given and finds them by "column=?" or by id.
package com.mivorio.dev674155.app779335;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<ContentValues>();

    /**
     * Puts a new, empty media store in place of Robolectric's.
     */
    public static void register() {
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * sortOrder is ignored, and rows always come back in insertion order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String column = selection == null ? null : selection.split("=")[0].trim();
        String id = uri.getLastPathSegment();
        if (projection == null) {
            projection = new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            if (column != null && !selectionArgs[0].equals(row.getAsString(column))
                    || TextUtils.isDigitsOnly(id) && !id.equals(String.valueOf(i + 1))) {
                continue;
            }
            MatrixCursor.RowBuilder out = cursor.newRow();
            for (String name : projection) {
                out.add(BaseColumns._ID.equals(name) ? Long.valueOf(i + 1) : row.get(name));
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and always reports 0, unlike the real media store, which deletes the
        // matching rows and returns their count.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Likewise changes no row, where the real provider updates the matches.
        return 0;
    }
}
