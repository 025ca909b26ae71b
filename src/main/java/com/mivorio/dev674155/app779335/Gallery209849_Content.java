/*
 * Each page is a fragment that the inner adapter builds from three parallel string arrays. One
 * captionsVisible flag is pushed to the fragments: to those on screen as the user scrolls or
 * selects a page, and to every fragment still alive when the menu toggles it. The flag is saved
 * and restored across recreation. Sharing copies the asset into the app's files directory and
 * sends a file provider URI. The wallpaper flow starts with a storage-permission check, copies the
 * asset into a public pictures folder and registers it in MediaStore, then offers an attach-data
 * chooser, with WallpaperManager.setStream used directly on older SDKs or when no activity handles
 * the chooser.
 */
package com.mivorio.dev674155.app779335;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen pager over the photos listed in R.array.Gallery209849_photo_files, offering share, a
 * caption toggle and set-as-wallpaper. Page events arrive through the OnPageChangeListener methods
 * further down.
 */
public class Gallery209849_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;

    int pendingIndex = -1;

    /**
     * Set to 2 by checkStoragePermission and passed to requestPermissions from the rationale
     * dialog; onRequestPermissionsResult matches the same literal 2.
     */
    private int permissionRequestCode;

    private static ActivityHelper helper = new ActivityHelper();

    @Override
    protected boolean isParentReachable() { return helper.isParentReachable(this, "material"); }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart. Any other style
     * returned by the superclass passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Use the pinned variant of the unpinned detail overrides
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if(resId == R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery209849_activity_title); }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() { setContentView(R.layout.photo_main); }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * Fixed switches. restorePosition gates reading the start index from the intent. shareEnabled
     * gates the share menu item, the share context item and building the share intent.
     * captionsEnabled removes the captions menu item when false and sets the initial caption
     * state.
     */
    private boolean restorePosition = true;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;

    /**
     * Evaluated once when the instance is constructed. When false, the wallpaper menu and context
     * items are left out and both wallpaper methods return at once.
     */
    private boolean wallpaperSupported = !DeviceFeatures.isWallpaperUnsupported();
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a wallpaper stream is written, and cleared either on IOException or when the
     * change broadcast arrives. The receiver's toast therefore shows only while this flag is up.
     */
    private boolean wallpaperPending = false;

    /**
     * This initializer only gives a starting value; onCreate assigns the real one from the saved
     * bundle or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    private CaptionStore captionStore = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery209849_activity_title);

        if(savedInstanceState != null) {
            // After recreation the saved value wins. A bundle lacking the key defaults to visible,
            // not to captionsEnabled.
            captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE_KEY, true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Fetched before the adapter exists because getItem hands it to every fragment it creates.
        captionStore = CaptionStore.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay together.
        registerReceiver(wallpaperChangeReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Set the margin between pages
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,  getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        if(restorePosition) {
            int requestedPosition = -1;
            Bundle extras = getIntent().getExtras();
            if(extras != null)
                requestedPosition = extras.getInt("index_position", -1);

            // -1 means the extra was absent, and the pager stays on page 0. Passing false jumps
            // without a scroll animation.
            if(requestedPosition != -1) {
                pager.setCurrentItem(requestedPosition, false);
            }
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.Direction.UP);
    }

    /**
     * As an inner class it reads and clears the activity's wallpaperPending. Any wallpaper change
     * that arrives while the flag is set produces the toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.Direction.UP);
    }

    /**
     * Returns null when sharing is off, when the position has no file, or when any step of the
     * copy or the URI lookup throws. Otherwise it returns an ACTION_SEND carrying the content URI
     * and a read grant.
     */
    private Intent createShareIntent(int position) {
        if(shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // Copy the asset into the app's files directory so it can be shared through the file provider
            String photoPath = getPhotoPath(position);
            String ext;
            if(photoPath != "") {
                // The extension keeps its dot, so an entry "b.png" gives ".png", and the copy is
                // named from the current milliseconds, such as "12345.png". Each share writes a
                // new file here.
                ext = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + ext;
                File file = new File(getFilesDir(), fileName);
                // Try-with-resources closes both streams. The catch also covers a failure in
                // getUriForFile, so every error becomes null.
                try (InputStream in = getAssets().open(photoPath);
                     FileOutputStream fileOutput = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer, 0, buffer.length)) > 0) {
                        fileOutput.write(buffer, 0, count);
                    }
                    // The authority is the package name followed by ".provider".
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", file);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return share;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Null from createShareIntent passes straight through, so callers need only a null check
     * before startActivity.
     */
    private Intent createShareChooser(int position) {
        if(shareEnabled) {
            Intent share = createShareIntent(position);
            if (share != null)
                return Intent.createChooser(share, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Rereads the array on every call. A valid entry such as "a.jpg" maps to
     * "Gallery209849/gallery_2/a.jpg". A negative or too-large position, or an empty entry, yields
     * "", which every caller treats as "nothing to do".
     */
    private String getPhotoPath(int position) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery209849_photo_files);

        if(position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Gallery209849" + "/" + "gallery_2" + "/" + photoFiles[position];
        } else {
            return "";
        }
    }

    /**
     * Positions outside the adapter are ignored, which lets onPageScrolled pass position + 1 while
     * on the last page. The lookup goes through the overridden instantiateItem, so the weak
     * reference for this position is refreshed too.
     */
    private void updateFragmentCaption(int position, boolean show, boolean animate) {
        if(position < 0 || position >= adapter.getCount())
            return;

        PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
        if(fragment != null)
            fragment.setCaptionVisible(show, animate);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    /**
     * While scrolling, pages position and position + 1 can both be on screen, so both get the
     * current caption state. position + 1 past the last page is dropped by the bounds check.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    /**
     * Resets the pager's pageState field. Only the newly selected page is updated here, without
     * animation; its neighbours are handled by onPageScrolled.
     */
    @Override
    public final void onPageSelected(int index) {
        pager.pageState = null;
        updateFragmentCaption(index, captionsVisible, false);
    }

    /**
     * Shared by onSaveInstanceState, onCreate and onRestoreInstanceState.
     */
    private static final String CAPTIONS_STATE_KEY = "CaptionState";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null) {
            // Items are removed from the inflated menu rather than hidden. The share item is then
            // added in code with id R.id.share, so onOptionsItemSelected handles it like an
            // inflated item.
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperSupported)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            final MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // handle clicking an option menu item
        final int itemId = item.getItemId();
        switch(itemId) {
            case R.id.share: {
                Intent i = createShareChooser(pager.getCurrentItem());
                if(i != null)
                    startActivity(i);
                return true;
            }
            case R.id.captions: {
                // The current page's caption animates. Other live fragments switch without
                // animation. Pages created later pick up the new value through getItem.
                captionsVisible = !captionsVisible;

                final int current = pager.getCurrentItem();

                updateFragmentCaption(current, captionsVisible, true);
                for(int i = 0; i < adapter.getCount(); i++) {
                    // Only update fragments that already exist
                    PhotoViewerFragment fragment = null;
                    // There is no entry for a position never instantiated, and the reference is
                    // cleared after destroyItem. Both cases give null and are skipped.
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if(fragmentRef != null)
                        fragment = (PhotoViewerFragment) fragmentRef.get();

                    if(i == current || fragment == null)
                        continue;

                    fragment.setCaptionVisible(captionsVisible, false);
                }

                return true;
            }
            case R.id.set_as_wallpaper: {
                // When permission is already granted, this sets the wallpaper immediately.
                // Otherwise the result arrives later in onRequestPermissionsResult.
                checkStoragePermission();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes one of three paths. If permission is granted, it sets the wallpaper now. If it is
     * denied and a rationale should be shown, it shows a dialog and requests only after OK.
     * Otherwise it requests directly. Both requests use code 2.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The same listener is attached to both buttons, so this check is
                                // what makes Cancel do nothing.
                                if (id == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery209849_Content.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode
                                    );
                                }
                            }
                });
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2
                );
            }
        } else {
            setWallpaperFromAssets(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * Only code 2 is handled here. The page used is the one current when the result arrives, not
     * when the request was made. If the request was cancelled, the empty arrays fail the length
     * check and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAssets(pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Both items use Menu.NONE as their id, so the group id carries the action: 1 for
        // wallpaper, 3 for share. onContextItemSelected switches on that group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if(wallpaperSupported)
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();
        if(pos == -1)
            return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
        case 1: {
            if(wallpaperSupported)
                checkStoragePermission();
            return true;
        }
        // Group 2 is consumed without action; this class adds no item to it.
        case 2: {
            return true;
        }
        case 3: {
            if(shareEnabled) {
                Intent i = createShareChooser(pos);
                if(i != null)
                    startActivity(i);
            }
            return true;
        }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * On SDK GINGERBREAD or newer, or when WallpaperHelper.prefersAttachIntent() is true, the work
     * goes to attachWallpaperIntent. Only otherwise is the asset streamed into WallpaperManager.
     * An empty path does nothing and shows no toast.
     */
    private void setWallpaperFromAssets(int position) {
        if(!wallpaperSupported)
            return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersAttachIntent()) {
            attachWallpaperIntent(position);
            return;
        }
        try {

            String path = getPhotoPath(position);
            if(path != "") {
                // Raised before setStream, so the wallpaper-changed broadcast that follows shows
                // the success toast.
                wallpaperPending = true;
                InputStream imageInputStream = getResources().getAssets().open(path);
                WallpaperManager.getInstance(this).setStream(imageInputStream);
                getActivityTitleForAnalytics();
                return;
            }
        }
        catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the asset to the public pictures folder, named "wallpaper" plus its extension. It
     * then resolves a MediaStore content URI for that copy and launches an ACTION_ATTACH_DATA
     * chooser with read and write grants, so the user picks the app that applies it.
     */
    private void attachWallpaperIntent(int position) {
        if(!wallpaperSupported)
            return;
        String photoPath = getPhotoPath(position);
        if(photoPath != "") {
            final Uri photoUri = saveImageToGallery(position, wallpaperSupported);
            if (photoUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }

            File pictureFile = new File(photoUri.getPath());

            Uri intentUri = getMediaUriForFile(this, pictureFile);

            // A null URI means the copy is missing on disk; in that case nothing is shown.
            if(intentUri != null) {

                Intent chooserIntent;
                Intent local = new Intent(Intent.ACTION_ATTACH_DATA);
                local.setDataAndType(intentUri, "image/*");
                local.putExtra("mimeType", "image/*");
                local.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                chooserIntent = Intent.createChooser(local, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooserIntent);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // When no activity can handle the chooser, a manual fallback is shown if
                    // WallpaperHelper offers one. Otherwise the asset is streamed straight into
                    // WallpaperManager with the same pending-flag and failure-toast handling as
                    // setWallpaperFromAssets.
                    if(WallpaperHelper.hasManualFallback()) {
                        WallpaperHelper.showManualFallback(this);
                        return;
                    }
                    try {

                        String path = getPhotoPath(position);
                        if(path != "") {
                            wallpaperPending = true;
                            try (InputStream imageInputStream = getResources()
                                    .getAssets().open(path)) {
                                WallpaperManager.getInstance(this).setStream(imageInputStream);
                            }
                        getActivityTitleForAnalytics();
                        }
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    catch (NullPointerException npe) {}
                }
            }
        }
    }

    /**
     * First looks for a MediaStore row whose DATA equals the file's absolute path and returns
     * EXTERNAL_CONTENT_URI with that id appended; id 42 gives ".../images/media/42". With no row,
     * it inserts one holding only DATA if the file exists, and returns null if it does not. The
     * cursor is closed on both paths.
     */
    private static Uri getMediaUriForFile(Context ctx, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA+"=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } else {
            return null;
        }
    }

    private Uri saveImageToGallery(int position, boolean asWallpaper){
        String photoPath = getPhotoPath(position);
        if(photoPath == "")
            return null;

        AssetFileDescriptor fd = null;

        // Try to construct the file name by parsing Uri segments
        final Uri photoUri = Uri.parse(photoPath);
        if(photoUri == null)
            return null;

        String fileNameBase = "image";
        String fileNameExt = ".jpg";
        String fileName = photoUri.getLastPathSegment();
        if(asWallpaper) {
            fileNameBase = "wallpaper";
            if(fileName != null && !"".equals(fileName)) {
                fileNameExt = fileName.substring(fileName.lastIndexOf("."));
            }
        } else {
            if(fileName != null && !"".equals(fileName)) {
                fileNameBase = fileName;
                fileNameExt = fileName.substring(fileName.lastIndexOf("."));
            }
        }

        // Get a folder called Pictures/appname on the SD card to copy the file to.
        File picturesDirectory;
        // Uses the public Pictures directory on FROYO and later. On older SDKs the same Pictures
        // subfolder is built by hand under the external storage root.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    +File.separator+ "Seventeen Lyrics");
        else
            picturesDirectory = new File(Environment.getExternalStorageDirectory()
                    +File.separator+"Pictures"+File.separator+ "Seventeen Lyrics");

        if(!picturesDirectory.exists())
            picturesDirectory.mkdirs();

        String path = picturesDirectory.getAbsolutePath();

        if(path != null)
            path = uniqueFileUri(path, fileNameBase, fileNameExt);

        // Using the Uri, determine the actual path and filename
        Uri fileUri = null;
        File file = null;
        if(path != null)
            fileUri = Uri.parse(path);
        if(fileUri != null) {
            file = new File(fileUri.getPath());
        }

        // An IOException here is logged and null is returned, as the copy is missing or partial.
        if(file != null)
        try {
            // openFd works only for assets stored uncompressed in the package. A compressed asset
            // makes it throw an IOException subclass, which the catch turns into null.
            fd = getResources().getAssets().openFd(photoPath);
            if(fd != null) {
                copyAssetToFile(fd, file);
                // The scan makes the copy visible to gallery apps. It runs asynchronously, which
                // is why getMediaUriForFile still inserts a row when none is found yet.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileUri;
    }

    private static  String uniqueFileUri(String path, String baseName, String extension) {
        String fileName = baseName + extension;
        int c = 0;
        File f = new File(path,fileName);
        while(f.exists()) {
            c++;
            fileName = baseName + c+extension;
            f = new File(path,fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. IOExceptions are printed and rethrown to the
     * caller. The finally block closes the input before the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor inputFile, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(inputFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(in != null)
                    in.close();
                if(out != null)
                    out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back in onCreate and onRestoreInstanceState under the same key.
            outState.putBoolean(CAPTIONS_STATE_KEY, captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same true default as onCreate when the key is absent.
            captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE_KEY, true);
        }

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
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

    /**
     * FragmentStatePagerAdapter drops off-screen fragments and keeps only their saved state.
     * fragmentRefs maps each position to its last instantiated fragment, so the captions toggle
     * can reach live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Weak references to the fragments instantiated at each position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Rereads the file array on each call; its length is the page count.
         */
        @Override
        public final int getCount() {
            String[] files = getResources().getStringArray(R.array.Gallery209849_photo_files);
            return files.length;
        }

        /**
         * Indexes three parallel arrays with the same i, so the title and caption arrays need at
         * least as many entries as the file array. The current captionsVisible is passed in, so a
         * new page starts in the current caption state.
         */
        @Override
        public final Fragment getItem(int i) {
            Resources res = getResources();
            if (res == null)
                return null;

            String[] images = res.getStringArray(R.array.Gallery209849_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery209849_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery209849_photo_captions);
            if (images == null || titles == null || captions == null)
                return null;

            String f = "Gallery209849" + "/" + "gallery_2" + "/" + images[i];
            return PhotoViewerFragment.newInstance(f, titles[i], captions[i], captionsVisible,
                    captionStore);
        }

        /**
         * Clears the reference but keeps its map key, so later lookups for this position see a
         * cleared reference and get null from it.
         */
        @Override
        public final void destroyItem(ViewGroup view, int position, Object object) {
            super.destroyItem(view, position, object);

            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if(fragmentRef != null)
                fragmentRef.clear();
        }

        /**
         * Pager page creation and updateFragmentCaption both pass through here. Clearing the old
         * reference before storing the new one leaves at most one reference per position.
         */
        @Override
        public final Object instantiateItem(ViewGroup view, int position) {
            Object object = super.instantiateItem(view, position);
            if(object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if(fragmentRef != null)
                    fragmentRef.clear();

                fragmentRefs.put(position,new WeakReference<Fragment>(fragment));
            }
            return object;
        }

    }
}
