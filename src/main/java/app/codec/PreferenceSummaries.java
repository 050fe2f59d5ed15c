package app.codec;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/* Left out: used only with the library roles below:
import app.api.ApiException;
import app.config.OpenConfiguration;
import app.db2.DatabaseConnection;
import app.db2.DatabaseOpener;
import app.errors.ErrorWrapper;
import app.extras.CopiedExtras;
import app.multimode.OpenCallback;
import app.preference.SummaryProvider;
import app.sqlite.FrameworkDatabaseConnection;
import app.status.StatusChecker;
import app.viewmodel.DefaultViewModel;
*/

import br.com.telbetix.kuro_reader_pro.open.R;

public final class PreferenceSummaries /* implements ScrollDeltaCalculator, ViewModelProvider.Factory, SummaryProvider, ErrorWrapper, DatabaseOpener,
        StatusChecker: left out with the library roles below */ {
    public static PreferenceSummaries instance;

    /**
     * Copies the configuration into a FrameworkDatabaseConnection. Context, name and callback are
     * cast, so wrong types fail with ClassCastException.
     */
    /* Left out: library role (Room's framework open-helper factory, an API error wrapper, ViewModel factory, EditTextPreference summary, smbj status check); the app only builds placeholder instances (ComicEditorNewActivity).
    @Override
    public DatabaseConnection open(OpenConfiguration remote)
    {
        return new FrameworkDatabaseConnection((Context) remote.context, (String) remote.name,
                (OpenCallback) remote.callback, remote.useNoBackupDirectory, remote.allowDataLossOnRecovery);
    }
    */

    /**
     * An ApiException passes through unchanged so it is not wrapped twice.
     */
    /* Left out: library role (Room's framework open-helper factory, an API error wrapper, ViewModel factory, EditTextPreference summary, smbj status check); the app only builds placeholder instances (ComicEditorNewActivity).
    public Throwable wrapError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }

        return new ApiException(throwable);
    }
    */

    /**
     * Returns a fresh DefaultViewModel whatever modelClass is asked for; n delegates here and
     * ignores extras.
     */
    /* Left out: library role (Room's framework open-helper factory, an API error wrapper, ViewModel factory, EditTextPreference summary, smbj status check); the app only builds placeholder instances (ComicEditorNewActivity).
    @Override
    public ViewModel e(Class modelClass) {
        return new DefaultViewModel();
    }
    */

    /**
     * Zero and two further codes count as success.
     */
    /* Left out: library role (Room's framework open-helper factory, an API error wrapper, ViewModel factory, EditTextPreference summary, smbj status check); the app only builds placeholder instances (ComicEditorNewActivity).
    @Override
    public boolean isSuccess(long errorCode) {
        return (errorCode == 0L || errorCode == 2147483654L
                ||
                errorCode == 3221225487L);
    }
    */

    /**
     * Null or empty text shows the not_set string.
     */
    /* Left out: library role (Room's framework open-helper factory, an API error wrapper, ViewModel factory, EditTextPreference summary, smbj status check); the app only builds placeholder instances (ComicEditorNewActivity).
    @Override
    public CharSequence provideSummary(Preference preference) {
        final EditTextPreference pref = (EditTextPreference) preference;
        if (TextUtils.isEmpty(pref.q2)) {
            return pref.a.getString(R.string.not_set);
        } else {
            return pref.q2;
        }
    }
    */

    /* Left out: library role (Room's framework open-helper factory, an API error wrapper, ViewModel factory, EditTextPreference summary, smbj status check); the app only builds placeholder instances (ComicEditorNewActivity).
    @Override
    public ViewModel n(Class modelClass, CopiedExtras extras) {
        return e(modelClass);
    }
    */
}
