/*
 * Drives the app from a JVM through Robolectric as a user would. main turns the command-line steps
 * into a property and runs the single test, start, which launches the screen and prints it. start
 * then carries out each step and prints the screen again, or the chooser for share and wallpaper
 * steps. The static helpers launch, tap, page, awaitPhotos and photoShownBy are shared by the
 * other tests. They must be called after launch, so that the index and CaptionStore exist.
 */
package com.mivorio.dev674155.app779335;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its Android host does, with Robolectric as that host: resolves the manifest's
 * launcher activity, starts it and prints what its screen shows. Run by the README's start
 * command; the tests start the app through it too. Its arguments (or -Dsteps) are steps a user
 * takes, in order:
 * "tap N" (thumbnail N of the index), "swipe" (to the viewer's next photo), "share [N]" and
 * "wallpaper [N]" (thumbnail N's context menu on the index, the options menu in the viewer),
 * "nochooser" (no app takes a chooser from then on). A permission prompt is answered Allow.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Turns off Robolectric's preinstrumented Android jars for this run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // Command-line steps replace -Dsteps by being joined into that property, which start
            // reads.
            System.setProperty("steps", String.join(" ", args));
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 when any test failed, so scripts can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity screen = launch();
        show(screen);
        // With no steps, the split gives one empty string, which is skipped below.
        Iterator<String> steps = Arrays.asList(System.getProperty("steps", "").split("\\s+")).iterator();
        while (steps.hasNext()) {
            String step = steps.next();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("tap")) {
                // The number is one-based, so "tap 3" opens the viewer on position 2.
                screen = tap(screen, Integer.parseInt(steps.next()) - 1, null).get();
            } else if (step.equals("swipe")) {
                PhotoViewPager pager = (PhotoViewPager) screen.findViewById(R.id.pager);
                // One page to the right; on the last page ViewPager clamps the index and stays
                // put.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                awaitPhotos();
            } else if (step.equals("share") || step.equals("wallpaper")) {
                // The latest permission request before the action is remembered, to tell whether
                // the action asked for a new one.
                ShadowActivity.PermissionsRequest earlier = shadowOf(screen).getLastRequestedPermission();
                if (screen instanceof Gallery209849_Content) {
                    shadowOf(screen).clickMenuItem(step.equals("share") ? R.id.share : R.id.set_as_wallpaper);
                } else {
                    RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler);
                    // In the index the number is one-based. Context menu item 1 is Share and item
                    // 0 is Set as wallpaper.
                    chooseFromContextMenu(grid.findViewHolderForAdapterPosition(
                            Integer.parseInt(steps.next()) - 1).itemView, step.equals("share") ? 1 : 0);
                }
                answerPermissionPrompt(screen, earlier);
                showChooser(screen);
                // These steps print the chooser instead of the screen.
                continue;
            } else if (step.equals("nochooser")) {
                // From here on Robolectric throws ActivityNotFoundException for intents that no
                // registered activity resolves, which is how this step makes every chooser go
                // untaken.
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                continue;
            } else {
                // An unrecognised word stops the run, so a mistyped step fails loudly.
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            show(screen);
        }
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Action bar title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        if (screen instanceof Gallery209849_Content) {
            Gallery209849_Content viewer = (Gallery209849_Content) screen;
            View page = page(viewer, viewer.pager.getCurrentItem());
            // Printed one-based, to match the numbers the steps take.
            System.out.println("Photo " + (viewer.pager.getCurrentItem() + 1) + ": "
                    + photoShownBy((ImageView) page.findViewById(R.id.photo)) + ", titled \""
                    + ((TextView) page.findViewById(R.id.title)).getText() + "\"");
            return;
        }
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler);
        System.out.println("Thumbnails: " + grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            System.out.println("  " + (i + 1) + ": " + photoShownBy(thumbnail(grid, i)));
        }
    }

    private static void answerPermissionPrompt(Activity screen, ShadowActivity.PermissionsRequest earlier) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Compared by identity: a different request object means the last action asked for a
        // permission.
        if (request != earlier) {
            System.out.println("Permission asked (request code " + request.requestCode + "): Allow");
            // Discards the activity started by the request, so the next started activity read is
            // the chooser.
            shadowOf(screen).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    private static void showChooser(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        if (chooser == null) {
            // With no chooser, the system reports the wallpaper change to the app.
            screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            // Runs the main looper so that the broadcast's receiver, and any toast it shows, run
            // before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("No chooser; toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // An intent with data, such as ACTION_ATTACH_DATA, carries the URI there; ACTION_SEND
        // carries it in EXTRA_STREAM.
        Uri uri = offered.getData() != null ? offered.getData()
                : (Uri) offered.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("Chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": "
                + offered.getAction() + " " + offered.getType() + " " + uri);
        // Queries the URI as the receiving app would and prints every column of the first row.
        Cursor row = screen.getContentResolver().query(uri, null, null, null, null);
        if (row != null && row.moveToFirst()) {
            for (String column : row.getColumnNames()) {
                System.out.println("  " + column + ": " + row.getString(row.getColumnIndex(column)));
            }
            row.close();
        }
    }

    /**
     * Registers the media-store stand-in, then resolves and starts the launcher activity and waits
     * for the photos it shows.
     */
    static Activity launch() {
        MediaStoreStandIn.register();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving the launcher intent, rather than naming a class, lets the manifest decide
        // which screen starts.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        try {
            Class<? extends Activity> type =
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            awaitPhotos();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps thumbnail k of the index and starts the viewer with the intent the tap sends, from the
     * saved state when one is given.
     */
    static ActivityController<Gallery209849_Content> tap(Activity index, int k, Bundle savedState) {
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        grid.findViewHolderForAdapterPosition(k).itemView.performClick();
        ActivityController<Gallery209849_Content> viewer = Robolectric.buildActivity(
                Gallery209849_Content.class, shadowOf(index).getNextStartedActivity());
        if (savedState == null) {
            viewer.setup();
        } else {
            viewer.setup(savedState);
        }
        awaitPhotos();
        return viewer;
    }

    static View page(Gallery209849_Content viewer, int position) {
        // Follows the adapter's reference to the page's fragment and returns that fragment's view.
        return viewer.adapter.fragmentRefs.get(position).get().getView();
    }

    /**
     * Runs the main thread until the photos being decoded in the background are shown.
     */
    static void awaitPhotos() {
        try {
            // Fifty rounds of 20 ms, about a second in all. Each round lets the decoder thread
            // post its results and then runs them on the main looper.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Long-presses the view and picks the given item of the context menu that opens.
     */
    static void chooseFromContextMenu(View view, int item) {
        // The long-press opens the context menu as an AlertDialog, and the list item at the given
        // position is clicked.
        view.performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, item, 0);
    }

    static ImageView thumbnail(RecyclerView grid, int position) {
        return (ImageView) grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.thumbnail);
    }

    /**
     * The asset whose cached drawable the view shows, or null.
     */
    static String photoShownBy(ImageView view) {
        Drawable shown = view.getDrawable();
        CaptionStore store = CaptionStore.getInstance(view.getContext());
        for (String file : view.getResources().getStringArray(R.array.Gallery209849_photo_files)) {
            String path = "Gallery209849/gallery_2/" + file;
            // Compares by identity with the store's cached drawable for each known path, so only a
            // photo placed from the cache matches.
            if (shown != null && shown == store.loadDrawable(path, null)) {
                return path;
            }
        }
        return null;
    }
}
