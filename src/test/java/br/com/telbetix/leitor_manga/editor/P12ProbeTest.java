package br.com.telbetix.leitor_manga.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P12ProbeTest {
    @Test
    public void probe() throws Exception {
        try (AppStart app = new AppStart()) {
            ComicEditorNewActivity e = ComicEditorTest.open(app, ComicEditorTest.comic("Lantern Road v01.cbz", 2, null));
            e.basicButton.performClick();
            ComicEditorTest.idle();
            e.basicFragment.rootView.findViewById(R.id.btn_web).performClick();
            ComicEditorTest.idle();
            DialogFragment sheet = (DialogFragment) e.basicFragment.getChildFragmentManager().findFragmentByTag("web_scrapper");
            System.out.println("SHEET " + sheet);
            RecyclerView hosts = sheet.getDialog().findViewById(R.id.host_list);
            hosts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            hosts.layout(0, 0, 480, 800);
            System.out.println("HOSTS " + hosts.getChildCount());
            hosts.getChildAt(0).performClick();
            Intent i = shadowOf(e).getNextStartedActivity();
            System.out.println("INTENT " + i);
            e.basicFragment.rootView.findViewById(R.id.btn_vine_api).performClick();
            ComicEditorTest.idle();
            System.out.println("FRAGS " + e.basicFragment.getChildFragmentManager().getFragments());
        }
    }
}
