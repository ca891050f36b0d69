/*
 * Shows ad images in views through a two-level cache. display runs on a worker thread, checks
 * memory and then disk, and on a miss downloads the bytes, writes them to disk and decodes them
 * back through the cache. The result is then posted to the main thread, which sets the view and
 * tells the listener. Because create replaces the shared static cache, the most recently created
 * loader decides the cache directory.
 */
package com.dalsaria.ad.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dalsaria.ad.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images into views: from memory, from the disk cache (one file per md5 of the url) or
 * from the net, off the main thread; the listener hears the result on the main thread.
 */
public class ImageLoader {
    /**
     * Static, so it is shared by all loaders and replaced each time create is called.
     */
    public static Cache cache;

    /**
     * Two worker threads, so at most two loads run at the same time, and requests can finish in a
     * different order from the one they were made in.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageLoadListener listener;

    private ImageLoader() {
    }

    public static ImageLoader create(Context context, String cacheDir) {
        File dir = new File(cacheDir);
        dir.mkdirs();
        cache = new Cache(dir);
        return new ImageLoader();
    }

    public ImageLoader setListener(ImageLoadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the image of the url in the view; the listener hears onLoaded, or onEmpty if there is none. */
    public void display(final ImageView imageView, final String url) {
        // Captured when display is called, so a later setListener does not change who hears this
        // load.
        final ImageLoadListener listener = this.listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getCachedBitmap(url);
                if (bitmap == null) {
                    byte[] data = new ImageDownloader().download(url, null);
                    // A failed or empty download caches nothing and ends in onEmpty.
                    if (data != null && data.length > 0) {
                        cache.put(url, data);
                        // Reads back through the cache so the bitmap is decoded from the file and
                        // kept in memory. If the write failed or the bytes do not decode, this
                        // stays null.
                        bitmap = getCachedBitmap(url);
                    }
                }
                final Bitmap result = bitmap;
                // The view and the listener are touched only on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (listener != null) {
                                listener.onEmpty();
                            }
                            return;
                        }
                        imageView.setImageBitmap(result);
                        if (listener != null) {
                            listener.onLoaded(result, url);
                        }
                    }
                });
            }
        });
    }

    public Bitmap getCachedBitmap(String url) {
        return cache.get(url);
    }

    public void deleteCache(String url) {
        cache.remove(url);
    }

    public void clearMemoryCache() {
        cache.release();
    }

    /** Image bytes on disk by url, and the decoded bitmaps in memory until release. */
    public static final class Cache {
        private final File dir;
        /**
         * Concurrent because both worker threads and the main thread can read and write it.
         */
        private final Map<String, Bitmap> memory = new ConcurrentHashMap<String, Bitmap>();

        Cache(File dir) {
            this.dir = dir;
        }

        public void put(String url, byte[] data) {
            try (FileOutputStream out = new FileOutputStream(file(url))) {
                out.write(data);
            } catch (IOException e) {
                // Removes a partly written file so that get never decodes a truncated image.
                file(url).delete();
            }
        }

        public void release() {
            // Clears only the memory map; the files stay, and the next get decodes them again.
            memory.clear();
        }

        Bitmap get(String url) {
            Bitmap bitmap = memory.get(url);
            // Memory is checked before disk; a file that fails to decode is not remembered, so it
            // is tried again on the next call.
            if (bitmap == null && file(url).exists()) {
                bitmap = BitmapFactory.decodeFile(file(url).getPath());
                if (bitmap != null) {
                    memory.put(url, bitmap);
                }
            }
            return bitmap;
        }

        void remove(String url) {
            memory.remove(url);
            file(url).delete();
        }

        private File file(String url) {
            // Each url maps to a file named by its 32-character lower-case MD5 hex.
            return new File(dir, HashUtils.md5(url));
        }
    }
}
