package app.filters;

import java.util.function.Predicate;
import app.library3.SerieData;

import java.util.Set;

/**
 * Kind 1 matches the series whose id is in the set.
 */
public final class IdSetPredicate implements Predicate {
    public final int kind;
    public final Set ids;

    public IdSetPredicate(int kind, Set ids) {
        this.kind = kind;
        this.ids = ids;
    }

    @Override
    public final boolean test(Object item) {
        return ids.contains(((SerieData) item).id);
    }
}
