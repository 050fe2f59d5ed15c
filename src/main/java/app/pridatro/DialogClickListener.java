package app.pridatro;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import java.util.Objects;

/**
 * Handles every button in the search dialog; mode picks the action, so one listener class serves
 * several buttons.
 */
public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final SearchFragment owner;

    public DialogClickListener(SearchFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
	        case 0: { // Dismiss dialog
	            this.owner.dismiss();
	            return;
	        }
	        // Mirrors the back-press handling for the apply panel in BackPressDialog, so both ways
	        // of leaving it behave the same.
	        case 1: { // Close the apply view
		    {
		        final SearchFragment searchFragment = this.owner;
		        searchFragment.applyView.setVisibility(View.GONE);
		        if (searchFragment.helper != null) {
		            // requireNonNull throws NullPointerException here if getChildFragmentManager() returned null, before any
		            // transaction is built.
		            final androidx.fragment.app.FragmentManager fragmentManager = searchFragment.getChildFragmentManager();
		            Objects.requireNonNull(fragmentManager);
		            final androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		            transaction.remove(searchFragment.helper);
		            transaction.commit();
		        }
		        return;
		    }
	        }
	        case 2: { // Show the Vine API dialog, then dismiss this one
		    final VineApiDialog dialog = new VineApiDialog();
		    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
		    // The new dialog is shown before this one is dismissed, on the manager obtained
		    // through the owner's requireActivity().
		    final FragmentManager fragmentManager = owner.requireActivity().getSupportFragmentManager();
		    dialog.show(fragmentManager, "web_scrapper");
		    owner.dismiss();
		    return;
	        }
	        case 3: { // Perform search
			owner.performSearch();
		        return;
	        }
	        default: { // Close the volume details view
			owner.volumeDetailsView.setVisibility(View.GONE);
		        return;
	        }
        }
    }
}
