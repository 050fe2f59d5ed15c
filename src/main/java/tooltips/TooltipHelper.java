package tooltips;

import android.view.View;

/**
 * The app's helper for the API 26 tooltip call.
 */
public final class TooltipHelper {
    private TooltipHelper() {
    }

    public static void applyTooltip(View view, CharSequence tooltip) {
        view.setTooltipText(tooltip);
    }
}
