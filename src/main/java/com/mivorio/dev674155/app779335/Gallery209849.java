/*
 * Shows the gallery's bundled photos as a grid of square thumbnails and lets the user open one in
 * a detail screen, set it as wallpaper, or share it. onCreate sizes the grid from the display and
 * builds PhotoAdapter, whose holders report taps to onPhotoSelected and build a context menu; the
 * menu's group and item id (the adapter position) drive onContextItemSelected. Setting a wallpaper
 * first checks the storage permission. It then either writes the asset stream straight to
 * WallpaperManager, or exports a copy to public Pictures storage, registers it with MediaStore and
 * offers a Set as chooser. wallpaperPending is raised before a direct write and cleared by the
 * wallpaper-changed receiver, which confirms success with a toast.
 */
package com.mivorio.dev674155.app779335;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery209849
    extends MivorioActivity
        implements PhotoSelectionListener {

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Being static, one helper instance serves every instance of this activity.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int sourceId = -1;

    /**
     * Both flags are fixed when the class loads, and they also decide whether thumbnail holders
     * attach a context menu at all.
     */
    private static final boolean canShare;
    private static final boolean canSetWallpaper;

    private int lastPosition = -1;
    /**
     * Set true just before a direct WallpaperManager write and cleared on failure or when the
     * change broadcast arrives, so the success toast only appears while a set started here is
     * pending.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Pixel width of each square thumbnail, computed in onCreate from the display width.
     */
    private int itemWidth = 0;
    private int columnCount = 0;
    /**
     * 0 selects a vertical list and 1 a spaced grid; any other value falls back to the list.
     */
    private int layoutType = 1;
    static {
        canSetWallpaper = !DeviceFeatures.isWallpaperUnsupported();
        canShare = true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery209849_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise broadcast receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (sourceId == -1) {
            sourceId = SourceIdResolver.resolve(this);
        }

        setToolbarTitle( R.string.Gallery209849_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager lWindowManager;
            Display display;

            // Get the size of the display to size each entry in the list
            lWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            display = lWindowManager.getDefaultDisplay();

            // Start with a third of the smaller display dimension as the item width
            itemWidth = Math.min(display.getWidth()/3, display.getHeight()/3);

            // Determine the number of columns, ensuring that an incomplete one is
            // counted if needed
            columnCount = display.getWidth() / itemWidth;
            // Worked example: on a 1000x1920 display the first width is min(333, 640) = 333, and
            // 1000 / 333 gives 3 columns; 1000.0 / 333 is about 3.003, which exceeds 3, so the
            // count becomes 4. On a 1080-wide display the width 360 divides exactly, and the count
            // stays 3.
            if (columnCount  < (double)display.getWidth() / (double)itemWidth) {
                columnCount++;
            }

            // Recomputing from the final column count makes the columns exactly fill the width,
            // e.g. 1000 / 4 = 250, which is narrower than the first estimate.
            itemWidth = display.getWidth() / columnCount;

            // The RecyclerView's own size never depends on its items, which lets it skip relayout
            // of itself when items change.
            recyclerView.setHasFixedSize(true);

            // choose the layout manager for the layout type
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, itemWidth, this);

            // Add item decoration if we have a grid layout
            if (layoutType == 1) {
                // The spacing decoration is added only in grid mode, so the list layout gets no
                // gaps.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }

            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.Direction.UP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister broadcast receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load from onCreate when the base class signals a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.Direction.UP);
    }

    /**
     * Adapter position kept across the asynchronous permission request, so
     * onRequestPermissionsResult sets the same photo that was chosen.
     */
    private int selectedIndex;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items carry the adapter position as their item id, so the id identifies the
        // photo and the group id picks the action: 1 for wallpaper, 3 for share.
        final int position = item.getItemId();
        // A holder that is no longer bound reports position -1, which equals INVALID_POSITION, so
        // such items are handed to the base class.
        if (position == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {

            case 1: // Group 1
                if (canSetWallpaper) {
                    // Request code 2 routes the permission result to the wallpaper case of
                    // onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    selectedIndex = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale( this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String prompt = getString(R.string.file_save_permission_request);

                            // Only the positive button requests the permission; Cancel uses the
                            // same listener but simply dismisses the dialog.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Request permission now.
                                            ActivityCompat.requestPermissions(Gallery209849.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(prompt).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // The permission is already held, so the wallpaper is set at once.
                        setAsWallpaper(selectedIndex);
                    }
                }
                break;

            case 2: // Group 2
                // Group 2 is consumed without any action, so the method still returns true.
                break;

            case 3: // Group 3
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String filePath = getPhotoPath(position);
                        if (filePath != "") {
                            // The shared stream points at FileAssetProvider, which strips the
                            // leading slash from this path to reach the same asset path that
                            // getPhotoPath returned.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("content://com.mivorio.dev674155.app779335.provider.FileAssetProvider/" + filePath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    } else {
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;


            default:
                return super.onContextItemSelected(item);
        }
        // Returning true marks the menu event as handled.
        return true;
    }

    int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved in selectedIndex, because the result arrives after
                    // the menu event has finished.
                    setAsWallpaper(selectedIndex);
                }
                break;
            }
            // other 'case' lines to check for other
            // permissions this app might request
            default:
                // Request codes other than 2 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps an adapter position to an asset path through the photo_files array, e.g. the entry
     * a.jpg gives Gallery209849/gallery_2/a.jpg. An empty entry yields "", which callers treat as
     * no photo. The array must share its order and length with the array the adapter displays, or
     * a position would point at the wrong photo or fall outside the array.
     */
    private String getPhotoPath(int position) {
        String result = "";
        String[] photoFilesArray = getResources().getStringArray(R.array.Gallery209849_photo_files);
        if (!"".equals(photoFilesArray[position])) {
            result = "Gallery209849/gallery_2/"+photoFilesArray[position];
        }
        return result;
    }

    private void setAsWallpaper(int position) {
        // Sets the image currently in the view as the wallpaper
        if (canSetWallpaper) {
            boolean success = true;
            Toast toast = null;

            // Set wallpaper directly on old platforms, otherwise offer the "Set as" chooser
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersAttachIntent()) {

                // On this branch the asset stream goes straight to WallpaperManager, and success
                // is confirmed later by the change broadcast rather than here.
                String wallpaperPath = getPhotoPath(position);
                if (wallpaperPath != "") {
                    try {
                        // Raised before the write so that a change broadcast arriving after
                        // setStream finds the flag set.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream even when setStream throws.
                        try (InputStream ims = getResources().getAssets().open(wallpaperPath)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(ims);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Unable to set wallpaper
                        wallpaperPending = false;
                        success = false;
                    }
                }


                // If unsuccessful then show toast
                if (!success) {
                    // The failure toast is shown only when reading or writing the stream threw; an
                    // empty path skips the write without a toast.
                    toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                }

                if (toast != null) {
                    toast.show();
                }
            } else {
                // Newer platforms, or a preference for the attach intent, go through the exported
                // copy and chooser instead.
                openSetAsIntent(position);
            }
        }
    }

    /**
     * Exports the photo to shared storage, resolves a MediaStore content URI for the copy and
     * offers an ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it falls back
     * to the manual helper or to a direct WallpaperManager write.
     */
    private void openSetAsIntent(int position) {
        if (canSetWallpaper) {
            String wallpaperPath = getPhotoPath(position);
            if (wallpaperPath != "") {
                // With forWallpaper set, the copy is named wallpaper plus the asset's extension,
                // numbered when that name is taken.
                Uri fileUri = exportPhoto(position, canSetWallpaper);
                if (fileUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri fileUriMedia = findOrInsertMediaUri(this, new File(fileUri.getPath()));
                if (fileUriMedia != null) {
                    // Create an intent offering the apps that can use the photo,
                    // e.g. to set it as the wallpaper
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(fileUriMedia, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the receiving app open the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(intent, title);
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        // Show the chooser so the user can pick where to send the photo
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When the chooser cannot be started at all, the manual fallback is
                        // preferred over writing the wallpaper here.
                        if (WallpaperHelper.hasManualFallback()) {
                            // No "Set as" dialog available
                            WallpaperHelper.showManualFallback(this);
                        } else {
                            try {
                                if (wallpaperPath != "") {
                                    try {
                                        // Same direct write as setAsWallpaper, used only when
                                        // neither the chooser nor a manual fallback is available.
                                        wallpaperPending = true;
                                        try (InputStream ims = getResources().getAssets().open(wallpaperPath)) {
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(ims);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException x) {
                                        // Unable to set wallpaper
                                        wallpaperPending = false;

                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // Activity has finished
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Find an existing MediaStore URI for this file, or create one.
     *
     * Only works for local files...
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        // The row is found by matching the DATA column to the absolute path; e.g. row id 42 gives
        // EXTERNAL_CONTENT_URI/42.
        final String imagePath = imageFile.getAbsolutePath();
        // Try to find a MediaStore entry for this file
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath}, null
        );
        if ((c != null) && c.moveToFirst()) {
            // found the file
            int rowId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(rowId));
        }
        if (c != null) {
            // The cursor is closed on both the found and not-found paths before any insert.
            c.close();
        }
        // A new row is inserted with only DATA set, and only for a file that exists; insert
        // returns the new content URI.
        if (imageFile.exists()) {
            // We have to insert a new row
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, imagePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // File does not exist - win nothing
            return null;
        }
    }

    /**
     *  Exports the photo at the given position to local filesystem, returning its URI
     */
    private Uri exportPhoto(int position,  boolean forWallpaper) {
        Uri result = null;
        String baseFileName;
        String fileExtension;

        File lPhotoFile = null;
        String wallpaperPath = getPhotoPath(position);
        if (wallpaperPath != "") {
            // The asset path is parsed as a URI only to take its last segment, e.g.
            // Gallery209849/gallery_2/a.jpg gives a.jpg and the extension .jpg, dot included.
            Uri uri = Uri.parse(wallpaperPath);
            if (uri != null) {
                baseFileName = uri.getLastPathSegment();
                // The file name must contain a dot, or lastIndexOf returns -1 and substring
                // throws.
                fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));

                // Wallpaper exports always use the base name wallpaper, so a.jpg exports as
                // wallpaper.jpg, then wallpaper1.jpg and so on; other exports keep the asset's own
                // name.
                if (forWallpaper) {
                    if ((baseFileName == null) || ("".equals(baseFileName))) {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    }
                } else {
                    if ((baseFileName == null) || ("".equals(baseFileName))) {
                        baseFileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File directory;

                // From Froyo on, the public Pictures directory comes from the platform; older
                // releases build the equivalent path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Seventeen Lyrics");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Seventeen Lyrics");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String fileUri = null;
                String directoryPath = directory.getAbsolutePath();
                if (directoryPath != null) {
                    fileUri = nextAvailableFileUri(directoryPath, baseFileName, fileExtension);
                }

                if (fileUri != null) {
                    // fetch the URI to export to
                    result = Uri.parse(fileUri);
                    lPhotoFile = new File(result.getPath());
                }

                if (lPhotoFile != null) {
                    try {
                        // openFd requires the asset to be stored uncompressed; any read or write
                        // failure prints the trace and makes the export return null.
                        copyAssetToFile(getResources().getAssets().openFd(wallpaperPath), lPhotoFile);

                        // Make sure the Media Provider knows about the new file
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        // The scan broadcast asks the media scanner to index the new file.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    /**
     *   Find an available file Uri, eg: "file:///path/to/dir/base1.ext"
     */
    private static String nextAvailableFileUri(String dir, String base, String ext) {
        String name = base + ext;
        File f = new File(dir, name);
        int n = 0;
        while (f != null && f.exists()) {
            n = n + 1;
            name = base + n + ext;
            f = new File(dir, name);
        }

        return "file://" + dir + File.separator + name;
    }

    /**
     * Copies the contents of a read-only asset to the given file.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        // Copy the asset to the given file
        InputStream is = null;
        OutputStream os = null;

        try {
            // Copies in 8 KB chunks, so memory use stays fixed whatever the asset size.
            byte[] buffer = new byte[8 * 1024];
            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                // read returns -1 at end of stream, and it may return fewer bytes than the buffer
                // holds, so only bytesRead bytes are written.
                int bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                // Only the bytes read this pass are written, so a short final chunk adds no stale
                // bytes from the buffer.
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its remaining bytes, so the file is complete
            // only after this close.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    @Override
    public final void onPhotoSelected(int index) {
        // Creates an Intent to resolve an Activity to
        // handle viewing the Detail Activity for the photo
        Intent intent;

        // Attempt to find the class of the DetailActivity
        // To address the fact that such a class might not have been created
        Class cls = null;
        try {
            // The detail class is looked up by name at run time, so when it is absent a tap does
            // nothing.
            cls = Class.forName("com.mivorio.dev674155.app779335.Gallery209849_Content");
        } catch (ClassNotFoundException e) {
        }

        if (cls != null) {
            intent = new Intent(this, cls);
            // CLEAR_TOP brings an existing detail activity in the task forward by clearing the
            // activities above it, rather than stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped position under the index_position key.
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        }
    }


    //region Inner Classes

    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {
        /**
         * Supplies the thumbnail drawables, either at once or later through the ThumbnailCallback
         * given to it.
         */
        private CaptionStore imageCache = null;
        private final LayoutInflater inflater;
        /**
         * Thumbnail file names loaded from the index array; their count sets getItemCount.
         */
        String[] photoPaths;
        Resources resources;
        private int itemWidth;
        private PhotoSelectionListener listener;

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                            View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoSelectionListener listener;
            public ThumbnailHolder(final View itemView, int itemWidth, PhotoSelectionListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // A context menu is attached only when at least one action is available.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams lSquareParams;
                    // Equal width and height make each thumbnail square at the width computed by
                    // the activity.
                    lSquareParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                    thumbnail.setLayoutParams(lSquareParams);
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position may be -1 if the holder has been unbound; it is passed to the
                    // listener as is.
                    int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                final int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Item ids carry the position, and groups 1 and 3 match the cases in
                    // onContextItemSelected.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        int photoFilesRes = R.array.Gallery209849_photo_index_files;

        public PhotoAdapter(Context context, int itemWidth, PhotoSelectionListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = CaptionStore.getInstance(context);
            resources = context.getResources();
            // The array is read once when the adapter is built, so changing it later has no effect
            // on an existing adapter.
            photoPaths = resources.getStringArray(photoFilesRes);
            this.itemWidth = itemWidth;
            this.listener = listener;
        }

        @Override
        public PhotoAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new View
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Every holder gets the same width and listener, passed through from the activity.
            ThumbnailHolder vh = new ThumbnailHolder(v, itemWidth, listener);
            return vh;
        }

        @Override
        public final void onBindViewHolder( final ThumbnailHolder holder, int position)
        {
            ImageView lImageView;
            ThumbnailCallback cb;
            if (holder != null) {
                if (holder.thumbnail != null ) {
                    // The thumbnail path uses the same folder prefix as getPhotoPath, but the file
                    // names come from the index array.
                    String photoPath = "Gallery209849/gallery_2/"+photoPaths[position];

                    // Try to get the bitmap or bitmap cache record associated with the Uri
                    lImageView = holder.thumbnail;
                    cb = new ThumbnailCallback(lImageView, photoPath);
                    // The view is tagged with the requested path while the image may still be
                    // loading, and the tag is cleared once a drawable is shown directly.
                    lImageView.setTag( photoPath);
                        // cb holds the view and path, so the cache can fill the view later when no
                        // drawable comes back at once.
                        BitmapDrawable drawable = imageCache.loadDrawable(photoPath, cb);
                    if (drawable != null) {
                        lImageView.setImageDrawable(drawable);
                        lImageView.setTag(null);
                    }
                }
            }
        }

        public final int getItemCount()
        {
            // The item count is fixed by the array length read in the constructor.
            return photoPaths.length;
        }

    }

    /**
     * An inner, non-static class, so it reads and clears the activity's wallpaperPending flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any wallpaper change that arrives while the flag is set counts as success, whichever
            // app caused it.
            if (wallpaperPending) {
                // Final certainty that wallpaper has been set!
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    //endregion
}
