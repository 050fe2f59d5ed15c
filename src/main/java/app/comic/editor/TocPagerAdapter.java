package app.comic.editor;

import br.com.telbetix.leitor_manga.views.viewpager2.adapter.StateFragmentAdapter;

import java.util.ArrayList;

public final class TocPagerAdapter extends StateFragmentAdapter {
    public final ArrayList pages = new ArrayList<>();

    public TocPagerAdapter(androidx.fragment.app.FragmentActivity activity) {
        super(activity);
    }

    /**
     * The page count reported to the base adapter is the size of pages.
     */
    @Override
    public final int a() {
        return pages.size();
    }
}
