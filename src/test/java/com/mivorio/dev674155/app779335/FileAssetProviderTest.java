/*
 * Reads assets through the app's own ContentResolver, which reaches the provider only by its URI.
 * The tests check the metadata row, the MIME type, the bytes, and the file descriptor length
 * against the asset read straight from AssetManager, and they check how a missing file is
 * reported. A last test reads a private Glide field to confirm which decode format the configured
 * module set.
 */
package com.mivorio.dev674155.app779335;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Another app reading the index's shared photos through FileAssetProvider, and the Glide module.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * Base content URI; asset paths are appended to it as the URI path.
     */
    private static final String AUTHORITY =
            "content://com.mivorio.dev674155.app779335.provider.FileAssetProvider/";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every call through this resolver goes to the provider by authority, just as a call from
     * another app would.
     */
    private final ContentResolver otherApp = context.getContentResolver();

    @Test
    public void anotherAppQueriesAndOpensAnAsset() throws Exception {
        Uri uri = Uri.parse(AUTHORITY + "Gallery209849/gallery_2/red_circle.jpg");
        byte[] photo = PhotoViewerTest.read(context.getAssets().open("Gallery209849/gallery_2/red_circle.jpg"));

        Cursor row = otherApp.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("red_circle.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        // SIZE must equal the asset's byte count as read from AssetManager.
        assertEquals(photo.length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        // The DATA column holds only the file name, not a filesystem path.
        assertEquals("red_circle.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        assertEquals("image/jpeg", otherApp.getType(uri));

        assertArrayEquals(photo, PhotoViewerTest.read(otherApp.openInputStream(uri)));
        assertEquals(photo.length, otherApp.openTypedAssetFileDescriptor(uri, "image/*", null).getLength());
    }

    @Test
    public void aMissingAssetHasNoSizeAndFailsToOpen() {
        Uri uri = Uri.parse(AUTHORITY + "Gallery209849/gallery_2/missing.jpg");

        Cursor row = otherApp.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        // For a missing asset the SIZE column is left out of the cursor rather than set to null,
        // while the name and type still come from the path.
        assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));

        try {
            otherApp.openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The provider's message is "Unable to open " followed by the full URI.
            assertEquals("Unable to open " + uri, e.getMessage());
        }
    }

    @Test
    public void glideAppliesTheManifestsModule() throws Exception {
        // Glide.get builds the instance from the module configuration; the chosen format is only
        // visible through this private field.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        // Glide's own default is PREFER_RGB_565; GlideConfiguration asks for ARGB_8888.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(context)));
    }
}
