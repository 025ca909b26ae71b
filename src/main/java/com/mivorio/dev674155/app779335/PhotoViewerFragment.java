/*
 * Builds one viewer page from three strings held in its arguments. The photo comes from
 * CaptionStore, either at once from the cache or later through a ThumbnailCallback keyed on the
 * view's tag. Caption visibility is a field that the owner sets through setCaptionVisible at any
 * time; the field is applied when the view is created. The caption view is kept only while the
 * fragment has a view.
 */
package com.mivorio.dev674155.app779335;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";

    /**
     * Handed over by newInstance and not stored in the arguments, so it is null after the fragment
     * is recreated.
     */
    private CaptionStore store;
    /**
     * Kept until the view exists, then applied to it.
     */
    private boolean captionVisible;
    private TextView captionView;

    /**
     * The strings go into the arguments, which survive recreation. captionVisible and the store
     * are plain fields and are lost then, so a rebuilt page starts with its caption hidden and
     * fetches the store itself.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, CaptionStore store) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        fragment.captionVisible = captionVisible;
        fragment.store = store;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);

        // A page the pager rebuilds after recreation was given no store.
        if (store == null) {
            store = CaptionStore.getInstance(getActivity());
        }
        ImageView photo = view.findViewById(R.id.photo);
        // The path as tag marks the view as waiting for this photo; ThumbnailCallback draws only
        // while the tag still matches.
        photo.setTag(path);
        BitmapDrawable drawable = store.loadDrawable(path, new ThumbnailCallback(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit no decode is queued, and the tag is cleared just as the callback
            // would clear it.
            photo.setTag(null);
        }
        // A long-press gives the viewer's context menu.
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        captionView.setVisibility(captionVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so setCaptionVisible only records the flag while there
        // is no view, and the next onCreateView applies it.
        captionView = null;
    }

    /**
     * Records the flag first so it holds even without a view. With a view, it fades between fully
     * transparent and opaque when asked, and then sets the visibility.
     */
    public void setCaptionVisible(boolean show, boolean animate) {
        captionVisible = show;
        if (captionView == null) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(fade);
        }
        captionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
