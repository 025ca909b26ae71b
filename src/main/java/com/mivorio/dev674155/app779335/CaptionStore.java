/*
 * Keeps one process-wide cache of asset photos, each decoded once into a BitmapDrawable.
 * getInstance builds the single store from the application's Resources, so keeping the store does
 * not keep any activity alive. loadDrawable answers from the map when it can. Otherwise it queues
 * a decode on one background thread, stores the result under the asset path and posts the callback
 * to the main thread. The map is guarded by its own lock because the decoder thread writes it
 * while the main thread reads it.
 */
package com.mivorio.dev674155.app779335;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image cache: photo assets decoded once, in the background, and kept as drawables.
 */
public final class CaptionStore {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static CaptionStore instance;

    private final Resources resources;
    private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
    /**
     * One thread, so decodes run one at a time in the order they were asked for.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CaptionStore(Context context) {
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized CaptionStore getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionStore(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting its decode; the callback
     * then receives the drawable on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailCallback callback) {
        // A miss is not recorded, so two calls for the same path before the first decode ends each
        // queue a decode, and the later put replaces the earlier drawable.
        synchronized (drawables) {
            BitmapDrawable cached = drawables.get(assetPath);
            if (cached != null) {
                return cached;
            }
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = resources.getAssets().open(assetPath);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A missing asset or an undecodable stream ends here: nothing is cached and the
                // callback is never called, so the view keeps what it already showed.
                if (bitmap == null) {
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                // The drawable is cached before the callback is posted, so code run from the
                // callback that asks again gets a hit.
                synchronized (drawables) {
                    drawables.put(assetPath, drawable);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDrawableLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }
}
