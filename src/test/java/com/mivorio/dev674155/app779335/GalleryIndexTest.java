/*
 * Launches the app through StartApp and checks the index screen: its action bar, its ad container
 * and the four thumbnails in resource order. It then checks what a tap and the context menu's
 * Share send out. Every test gets a fresh launch, and the thumbnails have been decoded before the
 * grid is read.
 */
package com.mivorio.dev674155.app779335;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    /**
     * StartApp.launch waits for the decodes, so the fields below find thumbnails already shown.
     */
    private final AppCompatActivity index = (AppCompatActivity) StartApp.launch();
    private final RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);

    @Test
    public void startShowsEveryPhotoUnderTheTitle() {
        ActionBar bar = index.getSupportActionBar();
        assertEquals("Gallery", bar.getTitle());
        // The index is the top screen, so Up must be off.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertNotNull(index.findViewById(R.id.contentAdLayout));

        String[] files = index.getResources().getStringArray(R.array.Gallery209849_photo_files);
        // Exactly four photos, the same count as the resource array; the loop then checks that
        // each thumbnail shows the asset at its own position.
        assertEquals(4, grid.getAdapter().getItemCount());
        for (int i = 0; i < files.length; i++) {
            assertEquals("Gallery209849/gallery_2/" + files[i],
                    StartApp.photoShownBy(StartApp.thumbnail(grid, i)));
        }
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery209849_Content.class.getName(), started.getComponent().getClassName());
        // The viewer receives the tapped zero-based adapter position under index_position.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void contextMenuShareHandsOutTheAssetProviderUri() {
        // Context menu item 1 is Share. Position 1 is green_square.jpg, so the shared URI names
        // that asset under the provider.
        StartApp.chooseFromContextMenu(grid.findViewHolderForAdapterPosition(1).itemView, 1);

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.mivorio.dev674155.app779335.provider.FileAssetProvider/"
                + "Gallery209849/gallery_2/green_square.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
