/*
 * Opens the viewer from the index as a user would and checks its behaviour. The viewer must open
 * on the tapped photo, swipe to the next one, and give out a fresh file copy with each share.
 * Caption visibility must survive recreation and be taken from a supplied saved state. Up must
 * lead back to the index. The static helpers here also serve FileAssetProviderTest and rely on
 * StartApp to wait for background decodes.
 */
package com.mivorio.dev674155.app779335;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * k is the zero-based thumbnail position. When savedState is given, the viewer is created from
     * it instead of from a fresh start.
     */
    static ActivityController<Gallery209849_Content> openFromIndex(int k, Bundle savedState) {
        return StartApp.tap(StartApp.launch(), k, savedState);
    }

    /**
     * Reads to the end in 4 KB chunks and closes the stream, so callers must not use it
     * afterwards.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(Activity activity, String file) throws IOException {
        return read(activity.getAssets().open("Gallery209849/gallery_2/" + file));
    }

    @Test
    public void opensOnTheTappedPhotoAndSwipesToTheNext() {
        Gallery209849_Content viewer = openFromIndex(2, null).get();
        // The pager opens on the tapped position.
        assertEquals(2, viewer.pager.getCurrentItem());
        assertPage(viewer, 2, "Blue triangle", "blue_triangle.jpg");

        viewer.pager.setCurrentItem(3);
        // The new page's photo decodes on CaptionStore's thread, so the main looper must run
        // before the page is checked.
        StartApp.awaitPhotos();
        assertPage(viewer, 3, "Orange diamond", "orange_diamond.jpg");
    }

    private static void assertPage(Gallery209849_Content viewer, int position, String title, String file) {
        View page = StartApp.page(viewer, position);
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Gallery209849/gallery_2/" + file,
                StartApp.photoShownBy((ImageView) page.findViewById(R.id.photo)));
    }

    @Test
    public void shareFromOptionsAndContextMenuHandsOutACopy() throws IOException {
        Gallery209849_Content viewer = openFromIndex(1, null).get();
        // The options menu has no captions item.
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));

        shadowOf(viewer).clickMenuItem(R.id.share);
        Uri shared = sharedUri(viewer);
        StartApp.chooseFromContextMenu(StartApp.page(viewer, 1).findViewById(R.id.photo), 1);
        Uri sharedAgain = sharedUri(viewer);

        // Each share writes a new copy, so the two URIs differ. Both copies must hold the bytes of
        // page 1's asset, green_square.jpg.
        assertNotEquals(shared, sharedAgain);
        for (Uri uri : Arrays.asList(shared, sharedAgain)) {
            assertEquals("com.mivorio.dev674155.app779335.provider", uri.getAuthority());
            // The URI's last path segment is the copy's file name in getFilesDir(): digits
            // followed by .jpg.
            File copy = new File(viewer.getFilesDir(), uri.getLastPathSegment());
            assertTrue(copy.getName().matches("\\d+\\.jpg"));
            assertArrayEquals(asset(viewer, "green_square.jpg"),
                    read(new FileInputStream(copy)));
        }
    }

    private static Uri sharedUri(Activity viewer) {
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app needs read permission granted on the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void captionStateSurvivesRecreationAndReachesThePages() {
        ActivityController<Gallery209849_Content> controller = openFromIndex(0, null);
        // Captions start hidden.
        assertEquals(View.GONE, captionOfCurrentPage(controller.get()));
        controller.recreate();
        StartApp.awaitPhotos();
        // The saved state, not the default for a missing key (visible), comes back.
        assertEquals(View.GONE, captionOfCurrentPage(controller.get()));

        // A saved state with CaptionState true makes the new viewer's page show its caption.
        Bundle saved = new Bundle();
        saved.putBoolean("CaptionState", true);
        assertEquals(View.VISIBLE, captionOfCurrentPage(openFromIndex(0, saved).get()));
    }

    private static int captionOfCurrentPage(Gallery209849_Content viewer) {
        return StartApp.page(viewer, viewer.pager.getCurrentItem()).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void upReturnsToTheIndex() {
        Gallery209849_Content viewer = openFromIndex(0, null).get();
        ActionBar bar = viewer.getSupportActionBar();
        // The viewer has the index as a reachable parent, so Up is shown.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery209849.class.getName(), up.getComponent().getClassName());
        // Up must both start the index and finish the viewer.
        assertTrue(viewer.isFinishing());
    }
}
