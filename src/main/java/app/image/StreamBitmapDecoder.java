/*
 * Decodes an image source into an ImageResourcePair, choosing the gif or bitmap decoder by reading
 * the stream header first. The entry point i(...) borrows a byte buffer from a shared pool, runs
 * decodeStream with it and wraps any result in a CombinedResource. getId builds its id from both
 * decoders' ids and caches it.
 */
package app.image;

import h6.f_2;

import java.io.IOException;
import java.io.InputStream;

import l6.i_2;
import l6.j_2;
import l6.k_2;

public final class StreamBitmapDecoder implements com.bumptech.glide.load.ResourceDecoder {

  public final com.bumptech.glide.load.ResourceDecoder bitmapDecoder;
  public final com.bumptech.glide.load.ResourceDecoder gifDecoder;
  public final e6.a_2 bitmapPool;
  public String cacheKey;

  public StreamBitmapDecoder(com.bumptech.glide.load.ResourceDecoder bitmapDecoder, com.bumptech.glide.load.ResourceDecoder gifDecoder, e6.a_2 bitmapPool) {
    this.bitmapDecoder = bitmapDecoder;
    this.gifDecoder = gifDecoder;
    this.bitmapPool = bitmapPool;
  }

  /**
   * Returns null when no decoder produced a resource; when source.a is null, the whole source goes
   * straight to the bitmap decoder without type detection.
   */
  public final ImageResourcePair decodeStream(f_2 source, int width, int height, byte[] bufferBytes)
          throws IOException {
    InputStream is = source.a;

    if (is != null) {
      k_2 stream = new k_2(is, bufferBytes);
      // Read the header to find the image type, then rewind.
      stream.mark(2048);
      i_2 type = new j_2(stream).b();
      stream.reset();
      ImageResourcePair result = null;
      if (type == i_2.GIF) {
        com.bumptech.glide.load.engine.Resource gifResource = gifDecoder.i(width, height, stream);
        if (gifResource != null) {
          o6.c_2 drawable = (o6.c_2) gifResource.get();
          // When drawable.d.k.c exceeds 1 the gif resource is kept; otherwise a bitmap resource is
          // built from drawable.c.i and the pool.
          if (drawable.d.k.c > 1) {
            result = new ImageResourcePair(null, gifResource);
          } else {
            result = new ImageResourcePair(new l6.b_2(drawable.c.i, bitmapPool), null);
          }
        }
      }
      // Reached when the type is not GIF or the gif decoder returned null; the rewound stream is
      // decoded again as a bitmap, paired with source.b.
      if (result == null) {
        com.bumptech.glide.load.engine.Resource bitmapResource = bitmapDecoder.i(width, height, new f_2(stream, source.b));
        if (bitmapResource != null) {
          return new ImageResourcePair(bitmapResource, null);
        }
        return null;
      }
      return result;
    }
    com.bumptech.glide.load.engine.Resource bitmapResource = bitmapDecoder.i(width, height, source);
    if (bitmapResource != null) {
      return new ImageResourcePair(bitmapResource, null);
    }
    return null;
  }

  @Override
  public String getId() {
    if (cacheKey == null) {
      // The gif decoder's id comes first, so ids "G" and "B" give "GB".
      cacheKey = gifDecoder.getId() + bitmapDecoder.getId();
    }
    return cacheKey;
  }

  @Override
  public com.bumptech.glide.load.engine.Resource i(int width, int height, Object inResource) throws IOException {
    f_2 source = (f_2) inResource;
    final y6.a_2 pool = y6.a_2.b;
    final ImageResourcePair result;
    final byte[] bufferBytes = pool.a();

    try {
      result = decodeStream(source, width, height, bufferBytes);
    } finally {
      // The finally block returns the buffer to the pool even when decoding throws.
      pool.b(bufferBytes);
    }

    if (result != null) {
      return new CombinedResource(result);
    }

    return null;
  }
}
