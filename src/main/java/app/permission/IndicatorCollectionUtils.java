/*
 * Static helpers that build a spliterator over a collection and set the progress of a
 * LinearProgressIndicator, either to a fixed starting value without animation or to a given value
 * with animation. Further helpers remove matching elements from sets and lists.
 */
package app.permission;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Spliterator;
import java.util.Spliterators;

import java.util.Collection;
import java.util.function.Predicate;

public abstract class IndicatorCollectionUtils {
    public static Spliterator toSpliterator(Collection collection) {
        // Spliterators.spliterator also adds SIZED and SUBSIZED from the collection's size next to
        // the three given characteristics.
        return Spliterators.spliterator(collection,
                Spliterator.ORDERED | Spliterator.NONNULL | Spliterator.IMMUTABLE);
    }

    public static void showDefaultProgress(LinearProgressIndicator progress) {
        // A fixed value of 30, set with no animation.
        progress.setProgress(30,false);
    }
    public static void setProgressAnimated(LinearProgressIndicator indicator,int value) {
        indicator.setProgress(value,true);
    }

    public static void removeIfInSet(AbstractSet s,Predicate predicate) {
        // removeIf reports whether anything was removed, but the result is dropped here.
        s.removeIf(predicate);
    }
    public static void removeIfInList(ArrayList s,Predicate predicate) {
        s.removeIf(predicate);
    }
}
