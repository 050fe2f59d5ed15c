package animators;

import android.animation.ValueAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

/**
 * Moves the chip group's bottom margin along with the animator (kind 1: TagChipInputLayout).
 */
public final class TagMarginAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final TagChipInputLayout layout;
    public final int kind;
    public final ConstraintLayout.LayoutParams params;

    public TagMarginAnimator(TagChipInputLayout layout, int kind, ConstraintLayout.LayoutParams params) {
        this.layout = layout;
        this.kind = kind;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.bottomMargin = (Integer) animation.getAnimatedValue();
        layout.chipGroup.setLayoutParams(params);
    }
}
