/*
 * Keeps the list of selected AuthorFilter roles in step with eight filter chips, where chipIds[7]
 * is the chip for every role. After each change the list is saved through prefs.saveAuthorFilters,
 * and the author list is rebuilt when an adapter exists. AuthorFilter.UNKNOWN in the list marks
 * the "all" state.
 */
package app.reader.ui2;

import android.widget.CompoundButton;

import app.library2.AuthorFilter;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContributorFilterListener implements CompoundButton.OnCheckedChangeListener
{
	public final LibraryFlexFragment host;
	/**
	 * Needs at least eight entries, and roles needs at least seven, because indexes 0 to 7 and
	 * copyOfRange(roles, 0, 7) are used.
	 */
	public final int[] chipIds;
	public final ArrayList selectedRoles;
	public final AuthorFilter[] roles;
	
	public ContributorFilterListener(LibraryFlexFragment host, int[] chipIds, ArrayList selectedRoles, AuthorFilter[] roles) {
		super();
		this.host = host;
		this.chipIds = chipIds;
		this.selectedRoles = selectedRoles;
		this.roles = roles;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		LibraryFlexFragment host = this.host;
		// chipIds[7] is the chip that selects every role at once
		if(buttonView.getId() == chipIds[7])
		{
			// The list is rebuilt from scratch in this branch, so earlier single-role toggles
			// leave nothing behind.
			selectedRoles.clear();
			if(buttonView.isChecked())
			{
				selectedRoles.addAll(Arrays.asList(roles));
				// Skips the chip whose id is R.id.filter_all and checks every other chip.
				for(int i = 0; i < 8; i++)
				{
					if(chipIds[i] != R.id.filter_all)
					{
						Chip chip = host.filterView.findViewById(chipIds[i]);
						chip.setChecked(true);
					}
				}
			}
			else selectedRoles.addAll(Arrays.asList(Arrays.copyOfRange(roles, 0, 7)));
			
			host.app.prefs.saveAuthorFilters(selectedRoles);
			
			if(host.adapter != null) host.initAuthorList();
		}
		else
		{
			Chip chip = host.filterView.findViewById(chipIds[7]);
			chip.setChecked(false);
			
			// Dropped on any single-role change and added back below only when the count reaches 0
			// or 7.
			selectedRoles.remove(AuthorFilter.UNKNOWN);
			
			AuthorFilter toggleRole;
			// Maps the chip id to its role. An id matching none of the listed chips falls through
			// to WRITER.
			if(buttonView.getId() == R.id.filter_penciller)
				toggleRole = AuthorFilter.PENCILLER;
			else if(buttonView.getId() == R.id.filter_inker)
				toggleRole = AuthorFilter.INKER;
			else if(buttonView.getId() == R.id.filter_colorist)
				toggleRole = AuthorFilter.COLORIST;
			else if(buttonView.getId() == R.id.filter_letterer)
				toggleRole = AuthorFilter.LETTERER;
			else if(buttonView.getId() == R.id.filter_cover)
				toggleRole = AuthorFilter.COVER_ARTIST;
			else if(buttonView.getId() == R.id.filter_editor)
				toggleRole = AuthorFilter.EDITOR;
			else if(buttonView.getId() == R.id.filter_all)
				toggleRole = AuthorFilter.UNKNOWN;
			else
				toggleRole = AuthorFilter.WRITER;
			
			if(isChecked) selectedRoles.add(toggleRole);
			else selectedRoles.remove(toggleRole);
			
			// Counts the checked chips other than the one with the filter_all id, giving 0 to 7.
			// For example, unchecking the only checked role gives 0, and checking the last
			// unchecked one gives 7.
			int selectedCount = 0;
			for(int i = 0; i < 8; i++)
			{
				if(chipIds[i] != R.id.filter_all)
				{
					Chip currentChip = host.filterView.findViewById(chipIds[i]);
					if(currentChip.isChecked()) selectedCount++;
				}
			}
			
			// none or every single role selected: fall back to the "all" chip
			if(selectedCount == 0 || selectedCount == 7)
			{
				chip = host.filterView.findViewById(chipIds[7]);
				chip.setChecked(true);
				selectedRoles.add(AuthorFilter.UNKNOWN);
			}
			
			host.app.prefs.saveAuthorFilters(selectedRoles);
			
			if(host.adapter != null) host.initAuthorList();
		}
	}
}
