/*
 * Wraps a SourceProvider and lets the primary decoder, secondary encoder and fallback decoder be
 * replaced per instance. Each of those getters returns its override when non-null and otherwise
 * asks the delegate. Converter, source and tertiary encoder always come from the delegate.
 */
package app.pipeline;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class ChainedConfig implements SourceProvider, Cloneable {
    public final SourceProvider delegate;
    /**
     * Null means no override, so setting a field back to null restores the delegate's value.
     */
    public ResourceDecoder overridePrimary;
    public Encoder overrideSecondary;
    public ResourceDecoder overrideFallback;


    public ChainedConfig(SourceProvider delegate) {
        this.delegate = delegate;
    }

    @Override public ResourceDecoder getPrimaryConfig() {
        return (overridePrimary != null) ? overridePrimary : delegate.getPrimaryConfig();
    }

    @Override public Encoder getSecondaryConfig() {
        return overrideSecondary != null
                ? overrideSecondary
                : delegate.getSecondaryConfig();
    }

    @Override public ResourceTranscoder getConverter() {
        return delegate.getConverter();
    }

    @Override public ModelLoader getSource() {
        return delegate.getSource();
    }

    @Override public ResourceEncoder getTertiaryConfig() {
        return delegate.getTertiaryConfig();
    }

    @Override public ResourceDecoder getFallbackConfig() {
        return overrideFallback != null
                ? overrideFallback
                : delegate.getFallbackConfig();
    }

    @Override
    public ChainedConfig clone() {
        try {
            return (ChainedConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
