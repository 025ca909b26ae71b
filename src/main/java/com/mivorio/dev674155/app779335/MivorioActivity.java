/*
 * Runs the shared start-up of every screen. It optionally overlays the detail theme, lets the
 * subclass set its layout, and then shows or hides the action bar, enabling Up only when a parent
 * class can be loaded. Up itself goes through ActivityHelper.findParentClass, which reads the
 * subclass's getParentClassNamesArray. The same lookup decides both whether the Up arrow appears
 * and where Up leads.
 */
package com.mivorio.dev674155.app779335;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail theme overrides, sets the content view and shows
 * the action bar, with Up when a parent screen can be reached.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    /**
     * Class names of the screens that can act as this screen's parent.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * Theme overlay for detail screens; this app has no background image.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when ads arrive after the screen was created.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay is applied before super.onCreate, so the window and every view inflated
        // afterwards see it.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The subclass's layout is set first, so anything it installs as the action bar is in
        // place before it is configured below.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // With no action bar there is nothing to show or hide, and the Up setting is skipped.
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to the parent screen, closing this one and any above the parent.
            Class<?> parent = ActivityHelper.findParentClass(this);
            // When no parent class loads, Up falls through to the default handling.
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // This screen is finished even when the parent was not in the task and a new one
                // was started.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the parent lookup shared by Up handling and isParentReachable.
     */
    public static class ActivityHelper {

        /**
         * True when a screen other than the activity itself is named as its parent and exists.
         * The style name selects nothing in this app.
         */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            return findParentClass(activity) != null;
        }

        /**
         * Walks the names in order and returns the first one that loads as a class, skipping the
         * activity's own name. It returns null when every name is the activity's own or fails to
         * load. For example, {own class, "a.Index"} yields a.Index's class.
         */
        static Class<?> findParentClass(MivorioActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                if (name.equals(activity.getClass().getName())) {
                    continue;
                }
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // Not part of this build; try the next one.
                }
            }
            return null;
        }
    }
}
