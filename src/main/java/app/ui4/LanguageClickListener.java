/*
 * Applies a language chosen during first setup. It saves the item's code under "language", reads
 * the locale back from AppSettings, and writes it into the resource configuration of both the
 * settings context and its application context. It then reapplies the theme and recreates
 * FirstSetupActivity so that views reload with the new strings. host.owner must be a
 * FirstSetupActivity.
 */
package app.ui4;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.LanguageAdapter;
import app.adapter.LanguageItem;
import app.prefs.AppSettings;
import app.ui.PageAdapter;

import br.com.telbetix.leitor_manga.FirstSetupActivity;

import java.util.Locale;

public final class LanguageClickListener implements AdapterView.OnItemClickListener {
    public final PageAdapter host;
    public final LanguageAdapter adapter;

    public LanguageClickListener(PageAdapter d, LanguageAdapter a) {
        host = d;
        adapter = a;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        FirstSetupActivity activity = (FirstSetupActivity) host.owner;
        // The code is saved before getLocale is called, and a null result from getLocale falls
        // back to the device default locale.
        activity.settings.saveString("language", ((LanguageItem) adapter.items.get(position)).code);
        AppSettings settings = activity.settings;
        Locale locale = settings.getLocale();
        Context context = (Context) settings.context;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 0.0F;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // From API 24 the whole locale list is replaced by one built from the locale's language
        // tag. On older APIs the locale and the layout direction are set one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(LocaleList.forLanguageTags(locale.toLanguageTag()));
        } else {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
        // Updating both resource sets means strings loaded through either context use the new
        // locale before recreate runs.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        context.getApplicationContext().getResources()
                .updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        settings.applyTheme(activity);
        activity.recreate();
    }
}
