package app.decoder;

/**
 * Makes the decoders the tiled image view uses (a full-image decoder or a TileDecoder).
 */
public interface DecoderFactory {
    Object make() throws Exception;
}
