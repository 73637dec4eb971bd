/*
 * Keeps one shared Volley request queue and three ImageLoaders that all use it. The first keeps
 * bitmaps only in a memory LRU. The second, returned by getImageLoader, checks memory first, then
 * a PNG file in the app cache directory, and writes new bitmaps to both. The third reads and
 * writes the disk files only. Cache files are named by the md5 of Volley's cache key, so the two
 * disk-backed loaders share the same files. The instance is a lazily created singleton that reset
 * discards.
 */
package ir.vallaren.wow.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VolleyImageManager {

    private static VolleyImageManager instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader memoryImageLoader, diskImageLoader;

    /**
     * Static so the cache callbacks can reach the cache directory. It is set from the context
     * passed to the call that constructs the instance.
     */
    private static Context appContext;

    /**
     * appContext has to be set before getRequestQueue, because that method builds the queue from
     * it.
     */
    private VolleyImageManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        memoryImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so this holds up to 250 bitmaps whatever their
            // size in bytes.
            private final LruCache<String, Bitmap> cache = new LruCache<>(250);

            @Override
            public Bitmap getBitmap(String key) {
                return cache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                cache.put(key, bitmap);
            }
        });
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // A separate 250-entry memory cache, not shared with the memory-only loader.
            public final LruCache<String, Bitmap> cache = new LruCache<>(250);
            @Override
            public Bitmap getBitmap(String url) {
                // Checks memory first, then the disk file. A bitmap decoded from disk is also
                // added to memory so the next lookup skips the file.
                Bitmap bitmap = cache.get(url);
                if (bitmap == null) {
                    try {
                        // The file name is the hash of the whole cache key, which holds the size
                        // asked for and the URL, so ".../a/x.png" and ".../b/x.png" get two files.
                        String cachePath = appContext.getCacheDir().getAbsolutePath() + File.separator + UiUtils.md5(url);
                        File cacheFile = new File(cachePath);
                        // Returning null tells Volley the image is not cached, so it fetches the
                        // image over the network.
                        if (!cacheFile.exists()) return null;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(cachePath, options);
                        // A file that fails to decode is not cached in memory, and the null result
                        // sends Volley to the network.
                        if (bitmap != null) cache.put(url, bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                }
                return bitmap;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {

                // Memory is always updated, even when the disk write below is skipped.
                cache.put(url, bitmap);
                String cachePath = appContext.getCacheDir().getAbsolutePath() + File.separator + UiUtils.md5(url);
                // Existing files are never overwritten. URLs that contain '?' stay in memory only.
                if (new File(cachePath).exists() || url.contains("?")) return;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cachePath);
                    // PNG is lossless, so the quality value is ignored; the file keeps the full
                    // bitmap.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Has no memory layer, so every lookup decodes the file from disk again.
        diskImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                Bitmap bitmap = null;
                try {
                    String cachePath = appContext.getCacheDir().getAbsolutePath() + File.separator + UiUtils.md5(url);
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(cachePath, options);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                String cachePath = appContext.getCacheDir().getAbsolutePath() + File.separator + UiUtils.md5(url);
                // Unlike the loader above, URLs that contain '?' are still written to disk here.
                if (new File(cachePath).exists()) return;

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cachePath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Synchronized so threads making the first call at the same time share one instance.
     */
    public static synchronized VolleyImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyImageManager(context);
        }
        return instance;
    }

    /**
     * Built from the application context so the queue does not hold the caller's Activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Stops this queue and drops the static reference; the next getInstance builds a new queue and
     * new caches.
     */
    public void reset() {
        requestQueue.stop();
        instance = null;
    }
}
