/*
 * Serves the app's bundled assets to other apps through content URIs whose path, minus its leading
 * slash, is the asset path. The open calls return an asset file descriptor from the AssetManager
 * captured in onCreate. query answers with one metadata row holding the display name, the size
 * when it is known, a MIME type and a data column, so a receiving app can learn the name and
 * length before reading. Every URI is reported as a JPEG, whatever the asset holds, and insert,
 * update and delete change nothing.
 */
package com.mivorio.dev674155.app779335;

import android.content.ContentProvider;
import android.content.ContentValues;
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
 * Provides our assets to other apps.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate and read by every open and query call, so those calls depend on
     * onCreate having run first.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is given for every URI and matches the type that query reports.
        return  "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws
            FileNotFoundException {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        // Dropping the leading slash turns the URI path into an asset path, e.g. a path of
        // /Gallery209849/gallery_2/a.jpg becomes Gallery209849/gallery_2/a.jpg.
        String fileName = uri.getPath().substring(1);

        if (fileName == null)
            throw new FileNotFoundException(unableToOpenMessage(uri));

        try {
            // openFd only works for assets stored uncompressed in the package; any IOException,
            // including a missing asset, is rethrown as FileNotFoundException with a localized
            // message.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws
            FileNotFoundException {
        // Uses the same lookup as openTypedAssetFile; the mode is ignored because assets can only
        // be read.
        String fileName = uri.getPath().substring(1);

        if (fileName == null)
            throw new FileNotFoundException(unableToOpenMessage(uri));

        try {
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

      // determine the size
        long fileSize = 0;

        // The size is found by opening a descriptor only to read its length and then closing it;
        // any failure leaves the size at 0.
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                AssetFileDescriptor descriptor = assetManager.openFd(fileName);
                if (descriptor != null) {
                    fileSize = descriptor.getLength();
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        String[] projectionSet;
        // An empty asset also yields 0, so it is treated the same as a failed lookup.
        if (fileSize == 0) {
            // the size column is left out when the size is unknown
            projectionSet = new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            projectionSet = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }

        final MatrixCursor cursor = new MatrixCursor(projectionSet);

        if (fileSize == 0) {
            // Both the display name and the data column carry the last path segment, e.g. a.jpg,
            // and each row's values must follow the column order chosen above.
            cursor.addRow( new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow( new Object[] {uri.getLastPathSegment(), fileSize,  "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    private static String unableToOpenMessage(Uri uri) {
        // The message is built through the application singleton, so this static helper needs no
        // provider instance, and the URI is passed as the format argument.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
