package app.pipeline;

import books.BookListFragment;

import config.SecondaryConfig;
import config.StageConfig;
import config.TertiaryConfig;
import convert.Converter;
import primary.PrimaryStageConfig;
import secondary.SecondaryStageConfig;

/**
 * A set override replaces the delegate's primary, secondary or fallback config. A null override
 * falls through to the delegate. The converter, source and tertiary config always come from the
 * delegate.
 */
public final class ChainedConfig implements SourceProvider, Cloneable {
    public final SourceProvider delegate;
    public PrimaryStageConfig overridePrimary;
    public SecondaryStageConfig overrideSecondary;
    public StageConfig overrideFallback;


    public ChainedConfig(SourceProvider delegate) {
        this.delegate = delegate;
    }

    @Override public StageConfig getPrimaryConfig() {
        return (overridePrimary != null) ? overridePrimary : delegate.getPrimaryConfig();
    }

    @Override public SecondaryConfig getSecondaryConfig() {
        return overrideSecondary != null
                ? overrideSecondary
                : delegate.getSecondaryConfig();
    }

    @Override public Converter getConverter() {
        return delegate.getConverter();
    }

    @Override public BookListFragment getSource() {
        return delegate.getSource();
    }

    @Override public TertiaryConfig getTertiaryConfig() {
        return delegate.getTertiaryConfig();
    }

    @Override public StageConfig getFallbackConfig() {
        return overrideFallback != null
                ? overrideFallback
                : delegate.getFallbackConfig();
    }

    /**
     * The copy is shallow and shares the delegate and override objects. Its override fields can be
     * reassigned without touching the original.
     */
    @Override
    public ChainedConfig clone() {
        try {
            return (ChainedConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
