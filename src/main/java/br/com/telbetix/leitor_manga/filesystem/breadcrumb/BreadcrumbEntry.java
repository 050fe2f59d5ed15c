package br.com.telbetix.leitor_manga.filesystem.breadcrumb;

import java.util.Objects;

/**
 * One crumb of a BreadcrumbLayoutView: the text shown, the folder path it opens (ending in "/")
 * and an optional icon resource, -1 for none (only the first crumb shows it).
 */
public final class BreadcrumbEntry {
    public String title;
    public String path;
    public int iconRes = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BreadcrumbEntry)) return false;
        BreadcrumbEntry other = (BreadcrumbEntry) o;
        return iconRes == other.iconRes && Objects.equals(title, other.title) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, path, iconRes);
    }
}
