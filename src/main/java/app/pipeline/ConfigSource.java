package app.pipeline;

import books.BookListFragment;

import config.SecondaryConfig;
import config.StageConfig;
import config.TertiaryConfig;
import convert.Converter;

/**
 * The source and converter are fixed at construction. The four config getters ask the delegate on
 * every call rather than keeping its values.
 */
public final class ConfigSource implements SourceProvider {
    public final ConfigProvider delegate;
    public final BookListFragment source;
    public final Converter converter;

    public ConfigSource(
            BookListFragment source,
            Converter converter,
            ConfigProvider delegate
    ) {
        this.source    = source;
        this.converter = converter;
        this.delegate  = delegate;
    }

    @Override public StageConfig getPrimaryConfig()   { return delegate.getPrimaryConfig(); }
    @Override public SecondaryConfig getSecondaryConfig() { return delegate.getSecondaryConfig(); }
    @Override public Converter getConverter()       { return converter; }
    @Override public BookListFragment getSource() { return source; }
    @Override public TertiaryConfig getTertiaryConfig()  { return delegate.getTertiaryConfig(); }
    @Override public StageConfig getFallbackConfig()  { return delegate.getFallbackConfig(); }
}
