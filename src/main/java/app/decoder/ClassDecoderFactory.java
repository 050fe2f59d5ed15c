package app.decoder;

/**
 * A DecoderFactory that makes a new instance of decoderClass (which needs a public no-argument
 * constructor) each time.
 */
public final class ClassDecoderFactory implements DecoderFactory {
    public final Class decoderClass;

    public ClassDecoderFactory(Class decoderClass) {
        this.decoderClass = decoderClass;
    }

    @Override
    public Object make() throws Exception {
        return decoderClass.newInstance();
    }
}
