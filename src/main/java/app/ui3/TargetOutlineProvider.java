/*
 * Outline provider that shapes a view's outline from a target chosen by kind: the popup's
 * background, a chip's drawable, or a view-sized rounded rectangle whose corner radius comes from
 * a frame layout or an image view.
 */
package app.ui3;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;
import br.com.telbetix.leitor_manga.views.widget.RoundCoverImageView;

import com.google.android.material.chip.Chip;

public final class TargetOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final Object target;

    public TargetOutlineProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The target is cast according to kind, so the two must match, or a ClassCastException is
        // thrown when the outline is requested.
        switch (kind) {
            case 0:
                PopupMenuDialog windowMenu = (PopupMenuDialog) target;
                windowMenu.getBackground().getOutline(outline);
                break;
            case 1:
                Chip chip = (Chip) target;
                if (chip.getChipDrawable() != null) {
                    chip.getChipDrawable().getOutline(outline);
                } else {
                    // Without a chip drawable, the outline is made fully transparent, so no
                    // visible shadow is cast.
                    outline.setAlpha(0);
                }
                break;
            case 2:
                PredictiveFrameLayout flayout = (PredictiveFrameLayout) target;
                // The corner radius is taken from the layout's touchSlop field.
                outline.setRoundRect(
                        0,
                        0,
                        view.getWidth(),
                        view.getHeight(),
                        flayout.touchSlop);
                break;
            // Every kind other than 0, 1 and 2 is treated as an image view and uses its
            // cornerRadius.
            default:
                RoundCoverImageView imageView = (RoundCoverImageView) target;
                outline.setRoundRect(0, 0,
                        view.getWidth(),
                        view.getHeight(),
                        imageView.cornerRadius);
                break;
        }
    }
}
