/*
 * Passes only books whose lastRead is above zero, so a value of 0 or below fails the test.
 */
package app.reader.ui2;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.function.Predicate;

public final class HasReadTimePredicate implements Predicate<ComicBookData> {
    @Override
    public final boolean test(ComicBookData book) {
        return book.lastRead > 0L;
    }
}
