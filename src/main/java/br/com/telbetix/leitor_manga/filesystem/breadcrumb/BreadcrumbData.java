package br.com.telbetix.leitor_manga.filesystem.breadcrumb;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The trail a BreadcrumbLayoutView shows: its crumbs from the root down, the index of the selected
 * (current) crumb, the provider the trail belongs to (a change of root drops the old crumbs) and
 * the current path.
 */
public final class BreadcrumbData {
    public ArrayList<BreadcrumbEntry> entries;
    public int selectedIndex;
    public int root;
    public String path;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BreadcrumbData)) return false;
        BreadcrumbData other = (BreadcrumbData) o;
        return selectedIndex == other.selectedIndex && root == other.root
                && Objects.equals(path, other.path) && Objects.equals(entries, other.entries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entries, selectedIndex, root, path);
    }
}
