/*
 * Turns a gap given in dp into pixels once, at construction, and then gives every grid cell the
 * same inset on all four sides.
 */
package com.mivorio.dev674155.app779335;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given number of dp between the cells of a grid: half on each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // Each cell gets half of the gap on each side, so two neighbours together give the full
        // gap. For example, 8 dp at density 2 is 16 px, which gives 8 px per side. The grid's
        // outer edge gets only the half.
        halfSpacing = Math.round(pixels / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
