/*
 * Combines a fixed ModelLoader and ResourceTranscoder with codec lookups forwarded to a
 * ConfigProvider, giving a base SourceProvider that ChainedConfig can wrap.
 */
package app.pipeline;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class ConfigSource implements SourceProvider {
    public final ConfigProvider delegate;
    public final ModelLoader source;
    public final ResourceTranscoder converter;

    /**
     * Stores all three references without null checks; a null delegate makes the four codec
     * getters throw NullPointerException, while getConverter and getSource still work.
     */
    public ConfigSource(
            ModelLoader source,
            ResourceTranscoder converter,
            ConfigProvider delegate
    ) {
        this.source    = source;
        this.converter = converter;
        this.delegate  = delegate;
    }

    /**
     * The codec getters ask the delegate on every call rather than caching its answers.
     */
    @Override public ResourceDecoder getPrimaryConfig()   { return delegate.getPrimaryConfig(); }
    @Override public Encoder getSecondaryConfig() { return delegate.getSecondaryConfig(); }
    @Override public ResourceTranscoder getConverter()       { return converter; }
    @Override public ModelLoader getSource() { return source; }
    @Override public ResourceEncoder getTertiaryConfig()  { return delegate.getTertiaryConfig(); }
    @Override public ResourceDecoder getFallbackConfig()  { return delegate.getFallbackConfig(); }
}
