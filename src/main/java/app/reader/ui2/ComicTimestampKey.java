/*
 * Maps a comic to its lastRead value as a long, usable as a sort key.
 */
package app.reader.ui2;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.function.ToLongFunction;

public final class ComicTimestampKey implements ToLongFunction {
    @Override
    public final long applyAsLong(Object comic) {
        return ((ComicBookData) comic).lastRead;
    }
}
