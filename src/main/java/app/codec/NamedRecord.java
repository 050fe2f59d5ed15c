package app.codec;

public final class NamedRecord extends NamedKey {
    public NamedRecord(long j, String str) {
        super(j, str);
    }
}
