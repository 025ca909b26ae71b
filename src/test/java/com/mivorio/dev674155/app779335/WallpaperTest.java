/*
 * Exercises setting a photo as wallpaper under Robolectric, from the first entry of an index
 * item's context menu and from the viewer's options menu. Each test either grants storage up front
 * or walks through the permission request and rationale paths. It then checks that the activity
 * started a chooser wrapping ACTION_ATTACH_DATA. That intent's data must be the media-store row of
 * a copy written to Pictures/Seventeen Lyrics, and the copy must hold the asset's bytes. One test
 * blocks the chooser with checkActivities. This makes the app set the wallpaper itself and toast
 * when the change broadcast arrives.
 */
package com.mivorio.dev674155.app779335;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set as wallpaper from the index's context menu and the viewer's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Grants on the application shadow, so every activity's check sees it; it must run before
     * launching, since tests that skip it take the request path.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static void setAsWallpaperFromIndex(Activity index, int position) {
        // The view holder is found only for a bound item, so the position must be laid out after
        // launch, or the next line throws.
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        StartApp.chooseFromContextMenu(grid.findViewHolderForAdapterPosition(position).itemView, 0);
    }

    /**
     * The started chooser's ACTION_ATTACH_DATA, checked to carry the media-store row of the named
     * copy in Pictures/Seventeen Lyrics, which holds the photo's bytes.
     */
    private static void assertAttachChooserFor(Activity activity, String copyName, String photo)
            throws Exception {
        // Each call consumes one started intent, so repeated checks see successive starts; a null
        // here fails on the next line.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Seventeen Lyrics/" + copyName);
        // Looks up the row whose DATA column equals the copy's absolute path; moveToFirst is
        // unchecked, so a missing row fails at getLong.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{copy.getAbsolutePath()}, null);
        row.moveToFirst();
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)),
                attach.getData());
        row.close();
        // Byte-for-byte comparison, so a re-encoded copy would fail even if it looked the same.
        assertArrayEquals(PhotoViewerTest.asset(activity, photo), PhotoViewerTest.read(new FileInputStream(copy)));
    }

    @Test
    public void indexWithPermissionOffersEachCopyToTheSetAsChooser() throws Exception {
        grantStorage();
        Activity index = StartApp.launch();

        setAsWallpaperFromIndex(index, 0);
        assertAttachChooserFor(index, "wallpaper.jpg", "red_circle.jpg");
        // The second copy gets the suffix 1 instead of overwriting: item 0 gives wallpaper.jpg,
        // item 1 gives wallpaper1.jpg.
        setAsWallpaperFromIndex(index, 1);
        assertAttachChooserFor(index, "wallpaper1.jpg", "green_square.jpg");
    }

    @Test
    public void indexAsksForStorageFirst() throws Exception {
        Activity index = StartApp.launch();
        ShadowActivity screen = shadowOf(index);

        setAsWallpaperFromIndex(index, 2);
        // The app uses request code 2, and the results fed below must carry the same code to reach
        // its handler.
        assertEquals(2, screen.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, screen.getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission prompt as a started activity; consuming it leaves
        // only the chooser for the later checks.
        screen.getNextStartedActivity(); // the system's permission prompt

        index.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(screen.getNextStartedActivity());
        index.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant resumes the pending action for item 2, whose copy is the first in this test
        // and so gets the unsuffixed name.
        assertAttachChooserFor(index, "wallpaper.jpg", "blue_triangle.jpg");
    }

    @Test
    public void rationaleDialogOkMakesTheRequest() {
        Activity index = StartApp.launch();
        // With the rationale flag on, the app shows a dialog before requesting.
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        setAsWallpaperFromIndex(index, 0);
        assertNull(shadowOf(index).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper after the click, so the request is recorded before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetAndToastedOnce() {
        grantStorage();
        Activity index = StartApp.launch();
        // Starting an activity that no installed activity resolves now throws, so the chooser
        // cannot start and the app falls back to setting the wallpaper directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        setAsWallpaperFromIndex(index, 3);
        assertNotNull(shadowOf(WallpaperManager.getInstance(index)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Setting alone shows no toast; the toast waits for the broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        for (int i = 0; i < 2; i++) {
            index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two broadcasts give one toast, so the app toasts only once per set.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerSetsItsCurrentPhoto() throws Exception {
        grantStorage();
        Gallery209849_Content viewer = PhotoViewerTest.openFromIndex(1, null).get();
        // Moves to page 2 so the menu acts on the shown page (blue_triangle) rather than the photo
        // opened from item 1.
        viewer.pager.setCurrentItem(2);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertAttachChooserFor(viewer, "wallpaper.jpg", "blue_triangle.jpg");
    }
}
