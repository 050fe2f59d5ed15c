package app.toolbar;

import app.reader.ActionClickListener;
import app.ui4.ActionLongClickListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.TaskHandle;

/**
 * Controller for toolbar buttons.
 */
public abstract class ToolbarButtonController {

    public final Context context;
    public boolean clickable = true;

    public Fragment host;
    public CircleButton button;

    /**
     * The Boolean is unboxed, so a null value throws.
     */
    public ToolbarButtonController(Context context, Boolean clickable) {
        this.clickable = clickable;
        this.context = context;
    }

    /**
     * Get button configuration.
     */
    public abstract ButtonConfig getConfig();

    /**
     * Check if button is enabled.
     */
    public abstract boolean isEnabled();

    /**
     * Handle click event.
     */
    public abstract void onButtonClick(View button);

    public void onStateChanged(int changes) {
    }

    /**
     * Called when button is attached.
     */
    public void onAttached() {
    }

    public void onDetached() {
    }

    /**
     * Called before each click is handled: in the reader, using a toolbar button restarts the
     * auto-fullscreen countdown (the reader's idle TaskHandle), so the controls stay up.
     */
    public final void reset() {
        if (host instanceof NewReaderFragment) {
            TaskHandle task = ((NewReaderFragment) host).splashTask;
            if (task != null && !task.done && task.waiter != null) {
                task.touch();
            }
        }
    }

    /**
     * Resolve context from host or fallback.
     */
    public final Context resolveContext() {
        // With a host set, the context comes from it. Otherwise the one given at construction is
        // used.
        if (host != null) {
            return host.getContext();
        }
        return context;
    }

    /**
     * Get or create button instance.
     */
    public CircleButton getButton() {
        // Built once and cached until attachTo drops it. A rebuilt button picks up the current
        // context and config.
        if (button == null) {
            button = new CircleButton(resolveContext(), null, R.style.ButtonRoundedOnPrimary);
            button.setIcon(getConfig().iconRes);
            button.setTooltip(getConfig().tooltipRes);
            button.setTag(getConfig().tag);

            if (getConfig().shortcut != null) {
                button.setShortcut(getConfig().shortcut);
            }

            if (getConfig().viewId != 0) {
                button.setId(getConfig().viewId);
            }
        }
        return button;
    }

    /**
     * Attach button to container.
     */
    public final void attachTo(ViewGroup container) {
        // Remove from existing parent
        if (getButton().getParent() != null) {
            ((ViewGroup) getButton().getParent()).removeView(getButton());
            // Dropping the cache makes the next call build a new button instead of re-adding the
            // detached one.
            button = null;
        }

        // Skip if inactive in unloaded state
        if (getConfig().inactive && host != null) {
            // Any host reaching this cast must be a NewReaderFragment.
            if (!((NewReaderFragment) host).hasLibraryData) {
                // The button was already removed from its old parent, so it ends up in no
                // container, and onAttached is skipped.
                return;
            }
        }

        // Setup click handler
        if (clickable) {
            // Listeners are set on every attach because a freshly built button has none.
            getButton().setOnClickListener(new ActionClickListener(21, this));
        }

        // Setup long press if enabled
        if (clickable && getConfig().longPressEnabled) {
            getButton().setOnLongClickListener(new ActionLongClickListener(2, this));
        }

        // Add to container
        if (container != null) {
            float density = container.getResources().getDisplayMetrics().density;
            // At density 2.75, 42 dp gives 115 px and 2 dp gives 5 px after truncation.
            int sizePx = (int) (42 * density);
            int paddingPx = (int) (2 * density);

            ViewGroup.MarginLayoutParams lp =
                    new ViewGroup.MarginLayoutParams(sizePx, sizePx);
            lp.setMargins(paddingPx, 0, paddingPx, 0);

            getButton().setWidth(sizePx);
            getButton().setHeight(sizePx);
            container.addView(getButton(), lp);
        }

        onAttached();
    }
}
