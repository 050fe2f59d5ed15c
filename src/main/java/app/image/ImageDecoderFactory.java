/*
 * Builds one StreamBitmapDecoder from fields of the two e_2 arguments and a bitmap pool, then
 * exposes it both bare and wrapped. Encoders taken from those arguments are exposed alongside it.
 * The accessors return the same instances on every call, since all are built once in the
 * constructor.
 */
package app.image;

import app.prefs.ArchiveReader;

import app.ui4.TaggedAdapter;

import app.reader.util.TaggedWorker;

import l6.e_2;

public final class ImageDecoderFactory implements t6.b_2 {
    public final n6.b_2 decoderSource;
    public final b6.a_2 sourceEncoder;
    public final TaggedWorker resourceEncoder;
    public final StreamBitmapDecoder streamDecoder;

    public ImageDecoderFactory(e_2 glide, e_2 appGlide, e6.a_2 bitmapPool) {
        // The casts below run at construction, so a glide.b or appGlide.c of another type fails
        // here with ClassCastException, not later during decoding.
        streamDecoder = new StreamBitmapDecoder(
                (ArchiveReader) glide.b,
                (o6.i_2) appGlide.c,
                bitmapPool
        );
        decoderSource = new n6.b_2(new TaggedAdapter(4, streamDecoder));
        resourceEncoder = new TaggedWorker(
                glide.d,
                (o6.j_2) appGlide.d
        );
        // glide.h must be an h6.b_2 for the same reason.
        sourceEncoder = (h6.b_2) glide.h;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder a() {
        // Returns the wrapped decoder, while f() returns the same StreamBitmapDecoder without the
        // wrapper.
        return decoderSource;
    }

    @Override
    public b6.a_2 b() {
        return sourceEncoder;
    }

    @Override
    public b6.e_2 e() {
        return resourceEncoder;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder f() {
        return streamDecoder;
    }
}
