/*
 * ConfigProvider with no codecs: every getter returns null.
 */
package app.pipeline;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

public final class EmptyConfigProvider implements ConfigProvider {
    /**
     * One shared instance is enough because it holds no state; under a ConfigSource wrapped by
     * ChainedConfig, only ChainedConfig overrides yield non-null primary, secondary and fallback
     * codecs.
     */
    public static final EmptyConfigProvider EMPTY = new EmptyConfigProvider();

    @Override public ResourceDecoder getPrimaryConfig()   { return null; }
    @Override public Encoder getSecondaryConfig() { return null; }
    @Override public ResourceEncoder getTertiaryConfig()  { return null; }
    @Override public ResourceDecoder getFallbackConfig()  { return null; }
}
