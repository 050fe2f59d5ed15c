package br.com.telbetix.leitor_manga;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.reader.ui2.LibraryCustomizationDialog;

import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * Opens the library customization dialog with argument 0. The Right listener is the same except
 * that it passes 1.
 */
public final class OpenCustomizationDialogLeft implements OnPreferenceClickListener {

    public final SettingsNavigationActivity.LibrarySettingsFragment fragment;

    public OpenCustomizationDialogLeft(SettingsNavigationActivity.LibrarySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // When getActivity() returns null no dialog is shown, but true is still returned, so the click
        // counts as handled either way.
        FragmentActivity activity = this.fragment.getActivity();
        if(activity != null) {
            LibraryCustomizationDialog.newInstance(activity, 0)
                    .show(this.fragment.requireActivity().getSupportFragmentManager(), "customization_dialog");
        }

        return true;
    }
}
