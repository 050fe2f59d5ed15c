package br.com.telbetix.leitor_manga;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.reader.ui2.LibraryCustomizationDialog;

import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * Same as the Left listener but passes 1 to LibraryCustomizationDialog.newInstance, under the same
 * dialog tag.
 */
public final class OpenCustomizationDialogRight implements OnPreferenceClickListener {
    
    public final SettingsNavigationActivity.LibrarySettingsFragment fragment;

    public OpenCustomizationDialogRight(SettingsNavigationActivity.LibrarySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        FragmentActivity activity = this.fragment.getActivity();
        // When getActivity() returns null no dialog is shown. True is returned either way, so the click
        // always counts as handled.
        if(activity != null) {
            LibraryCustomizationDialog.newInstance(activity, 1)
                    .show(this.fragment.requireActivity().getSupportFragmentManager(), "customization_dialog");
        }

        return true;
    }
}
