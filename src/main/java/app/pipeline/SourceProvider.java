package app.pipeline;

import books.BookListFragment;

import convert.Converter;

/**
 * Adds a converter and a source list to the four stage configs of ConfigProvider.
 */
public interface SourceProvider extends ConfigProvider {
    Converter getConverter();
    BookListFragment getSource();
}
