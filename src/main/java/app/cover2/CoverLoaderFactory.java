/*
 * Glide ModelLoaderFactory that turns an integer kind into one loader. Kinds 0 and 5 build
 * ComicModelLoader for CoverRequest and byte-array models. Kinds 1 to 4 delegate to Glide's
 * file-descriptor loaders for File, resource, String and Uri models, and kinds 6 to 9 to the
 * matching stream loaders. Any other value gets the URL stream loader. Each build call creates a
 * fresh loader and keeps nothing between calls.
 */
package app.cover2;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorFileLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorResourceLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorStringLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorUriLoader;
import com.bumptech.glide.load.model.stream.StreamFileLoader;
import com.bumptech.glide.load.model.stream.StreamResourceLoader;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.model.stream.StreamUrlLoader;


import java.io.InputStream;

public final class CoverLoaderFactory implements ModelLoaderFactory {
    public final int kind;

    /**
     * kind is fixed here, so one factory instance always yields the same loader type.
     */
    public CoverLoaderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final ModelLoader build(Context context, GenericLoaderFactory registry) {
        switch (kind) {
            case 0:
                return new ComicModelLoader(0);
            case 1:
                // The registry is passed through so the wrapped Glide loader can look up the
                // loader it delegates to.
                return new FileDescriptorFileLoader.Factory().build(context, registry);
            case 2:
                return new FileDescriptorResourceLoader.Factory().build(context, registry);
            case 3:
                return new FileDescriptorStringLoader.Factory().build(context, registry);
            case 4:
                return new FileDescriptorUriLoader.Factory().build(context, registry);
            case 5:
                // Factory kind 5 maps to ComicModelLoader kind 2, the byte-array fetcher; the two
                // classes number their kinds differently.
                return new ComicModelLoader(2);
            case 6:
                return new StreamFileLoader.Factory().build(context, registry);
            case 7:
                return new StreamResourceLoader.Factory().build(context, registry);
            case 8:
                return new StreamStringLoader.Factory().build(context, registry);
            case 9:
                return new StreamUriLoader.Factory().build(context, registry);
            default:
                // Reached by every value above 9 and by negative values.
                return new StreamUrlLoader.Factory().build(context, registry);
        }
    }

    /**
     * Nothing to release, since build keeps no references to what it creates.
     */
    @Override
    public final void teardown() {
    }
}
