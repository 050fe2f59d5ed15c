/*
 * Menu entry that, after the base click handling, opens SettingsActivity from the clicked view's
 * context; it sets no icon or title itself.
 */
package app.comic.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.SettingsActivity;

public final class SettingsItem extends MenuItemView {
    @Override
    public final void onClick(View view) {
        super.onClick(view);
        view.getContext().startActivity(new Intent(view.getContext(), SettingsActivity.class));
    }

    public SettingsItem(Context context) {
        super(context);
    }
}
