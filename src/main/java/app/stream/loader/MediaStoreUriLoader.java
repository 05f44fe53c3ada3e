/*
 * Claims a Uri only when it is a MediaStore Uri on API 29 or later. Its load data is keyed on the
 * Uri alone, and the fetcher receives both delegate loaders, the requested size, the options and
 * the data class.
 */
package app.stream.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import key.ObjectKey;

import lifecycle.LifecycleScopes;

import model.LoadData;
import model.ModelLoader;

import options.LoadOptions;

/** Loads MediaStore Uris on API 29 and above. */
public final class MediaStoreUriLoader implements ModelLoader {
    public final Context appContext;
    public final Class dataClass;
    public final ModelLoader fileLoader;
    public final ModelLoader streamLoader;

    public MediaStoreUriLoader(Context context,
                               ModelLoader fileLoader,
                               ModelLoader streamLoader, Class dataClass) {
        // Keeps the application context so the loader does not hold on to a shorter-lived context
        // such as an Activity.
        this.appContext = context.getApplicationContext();
        this.fileLoader = fileLoader;
        this.streamLoader = streamLoader;
        this.dataClass = dataClass;
    }

    @Override
    public final boolean handles(Object obj) {
        Uri uri = (Uri) obj;
        // Below API 29 every Uri is refused, whatever its form.
        return Build.VERSION.SDK_INT >= 29 && LifecycleScopes.isMediaStoreUri(uri);
    }

    @Override
    public final LoadData buildLoadData(Object obj, int width, int height, LoadOptions options) {
        Uri uri = (Uri) obj;
        return new LoadData(new ObjectKey(uri), new MediaStoreFetcher(appContext,
                fileLoader, streamLoader, uri, width, height, options, dataClass));
    }
}
