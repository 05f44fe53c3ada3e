package app.stream.loader;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import factory.UriLoaderFactory;

import java.io.InputStream;

/** Factory for creating {@link ParcelFileDescriptor} or {@link InputStream} based loaders. */
public final class ContentLoaderFactory extends UriLoaderFactory {

    public ContentLoaderFactory(Context context, int dataSource) {
        // A data source of 1 selects InputStream. Any other value, including 0, selects
        // ParcelFileDescriptor.
        super(context, dataSource != 1 ? ParcelFileDescriptor.class : InputStream.class);
    }
}
