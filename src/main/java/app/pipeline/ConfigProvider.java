/*
 * Supplies the Glide codecs for one load: primary and fallback decoders, an encoder and a resource
 * encoder.
 */
package app.pipeline;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

public interface ConfigProvider {
    ResourceDecoder getPrimaryConfig();
    Encoder getSecondaryConfig();
    ResourceEncoder getTertiaryConfig();
    ResourceDecoder getFallbackConfig();
}
