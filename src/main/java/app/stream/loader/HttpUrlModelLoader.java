/*
 * Builds HTTP load data for a GlideUrl model. Equal URLs are deduplicated through an optional LRU
 * cache, and the timeout read from the load options is attached to an HttpUrlFetcher. A cache hit
 * swaps the incoming url for the stored instance; a miss stores the incoming one.
 */
package app.stream.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.util.ArrayDeque;

import cache.LoaderCache;

import lru.LruStore;

import model.GlideUrl;
import model.LoadData;
import model.ModelCacheKey;
import model.ModelLoader;

import options.LoadOption;
import options.LoadOptions;

public final class HttpUrlModelLoader implements ModelLoader {
    public final LoaderCache cache;

    public static final LoadOption timeout =
            LoadOption.create(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");

    public HttpUrlModelLoader(LoaderCache modelCache) {
        cache = modelCache;
    }

    @Override
    public final LoadData buildLoadData(Object obj, int width, int height, LoadOptions options) {
        GlideUrl url = (GlideUrl) obj;
        GlideUrl cachedUrl;
        // With no cache, the url passes through unchanged.
        if (cache != null) {
            ModelCacheKey modelWorkUrl = ModelCacheKey.obtain(url);

            LruStore lruStore = (LruStore) cache.lruCache;
            // The lookup key goes back to KEY_QUEUE right after get, so a later obtain may hand it
            // out again. The put below therefore obtains a fresh key instead of reusing this one.
            Object cached = lruStore.get(modelWorkUrl);
            ModelCacheKey keyToRecycle = modelWorkUrl;
            // Return the lookup key to the shared key pool.
            ArrayDeque arrayDeque = ModelCacheKey.KEY_QUEUE;
            synchronized (arrayDeque) {
                arrayDeque.offer(keyToRecycle);
            }
            cachedUrl = (GlideUrl) cached;

            if (cachedUrl == null) {
                lruStore.put(ModelCacheKey.obtain(url), url);
            } else {
                url = cachedUrl;
            }
        }

        // Width and height are not used; only the timeout option shapes the fetcher.
        int timeout = ((Integer) options.get(HttpUrlModelLoader.timeout)).intValue();
        return new LoadData(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public final boolean handles(Object obj) {
        GlideUrl model = (GlideUrl) obj;
        // Accepts every model that passes the cast; any object that is not a GlideUrl throws
        // ClassCastException.
        return true;
    }
}
