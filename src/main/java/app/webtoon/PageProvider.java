package app.webtoon;

/**
 * Supplies the webtoon view with its pages: how many there are (the view loads each page's bitmap
 * through the provider's owner).
 */
public interface PageProvider {
    int getPageCount();
}
