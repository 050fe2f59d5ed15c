package app.cover2;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import h6.l_2;
import h6.m_2;

import i6.a_2;
import i6.b_2;
import i6.c_2;
import i6.d_2;

import java.io.InputStream;

/**
 * Builds the loader for the kind fixed at construction. Kinds 1–4 use ParcelFileDescriptor loaders
 * and 6–9 the matching InputStream ones; any kind above 9 falls to the default.
 */
public final class CoverLoaderFactory implements m_2 {
    public final int kind;

    public CoverLoaderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final l_2 a(Context context, h6.b_2 registry) {
        switch (kind) {
            case 0:
                // Kinds 0 and 5 need no registry lookup.
                return new ComicModelLoader(0);
            case 1:
                return new a_2(registry.b(Uri.class, ParcelFileDescriptor.class), 0);
            case 2:
                return new b_2(context, registry.b(Uri.class, ParcelFileDescriptor.class), 0);
            case 3:
                return new c_2(registry.b(Uri.class, ParcelFileDescriptor.class), 1);
            case 4:
                return new d_2(context, registry.b(h6.c_2.class, ParcelFileDescriptor.class), 0);
            case 5:
                return new ComicModelLoader(2);
            case 6:
                return new a_2(registry.b(Uri.class, InputStream.class), 0);
            case 7:
                return new b_2(context, registry.b(Uri.class, InputStream.class), 0);
            case 8:
                return new c_2(registry.b(Uri.class, InputStream.class), 1);
            case 9:
                return new d_2(context, registry.b(h6.c_2.class, InputStream.class), 1);
            default:
                return new j6.b_2(1, registry.b(h6.c_2.class, InputStream.class));
        }
    }
}
