package app.constraint;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * The constraint set the screens rebuild when their width class changes: it starts from the
 * constraints a laid-out ConstraintLayout already has, is edited with ConstraintSet's own calls
 * and is applied back with applyTo.
 */
public class ConstraintSetBuilder extends ConstraintSet {

    /** Starts from the constraints the layout has now. */
    public void cloneFrom(ConstraintLayout layout) {
        clone(layout);
    }

    /** Same as cloneFrom. */
    public void copyFrom(ConstraintLayout layout) {
        clone(layout);
    }
}
