/*
 * Fragment that inflates the advanced file selector layout and keeps its icon, title and subtitle
 * views in public fields. A click anywhere on the root view is routed to an ActionClickListener
 * built with action code 10 and this fragment.
 */
package br.com.telbetix.leitor_manga.filesystem;

import app.reader.ActionClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;


public class AdvancedFilePicker$LayoutFragment extends Fragment {

    public TextView subtitleView;
    public ImageView iconView;
    public TextView titleView;
    public PickerItem item;


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_advanced_file_selector, viewGroup, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        view.getContext();

        // The views are looked up only once the view exists, so these fields stay null until
        // onViewCreated has run.
        iconView = view.findViewById(R.id.selector_icon);
        titleView = view.findViewById(R.id.selector_title);
        subtitleView = view.findViewById(R.id.selector_subtitle);
        view.findViewById(R.id.selector_subtitle);

        view.setOnClickListener(new ActionClickListener(10, this));
    }
}
