/*
 * A ViewPager with one extra public field for the state of the page on screen. Both constructors
 * pass straight through to ViewPager, and the one that takes an AttributeSet is the one layout
 * inflation calls.
 */
package com.mivorio.dev674155.app779335;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager of photos.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * State kept for the page on screen; cleared when another page is selected. Nothing else
     * reads it.
     */
    public Object pageState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
