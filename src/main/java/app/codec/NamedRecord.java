package app.codec;

public final class NamedRecord extends NamedKey {
    public NamedRecord(long j, String keyName) {
        super(j, keyName);
    }
}
