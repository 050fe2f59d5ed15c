package app.memory;

/**
 * Byte budgets worked out by ThumbnailLoader for its memory cache, bitmap pool and byte-array
 * cache.
 */
public final class MemorySizes {
    public int memoryCacheSize;
    public int bitmapPoolSize;
    public int byteArraySize;
}
