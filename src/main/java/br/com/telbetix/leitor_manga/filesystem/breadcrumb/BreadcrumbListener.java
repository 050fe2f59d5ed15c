package br.com.telbetix.leitor_manga.filesystem.breadcrumb;

/**
 * Told when a crumb other than the selected one is tapped.
 */
public interface BreadcrumbListener {
    void onBreadcrumbClick(BreadcrumbEntry entry);
}
