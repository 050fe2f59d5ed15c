package app.codec;

public abstract class DefaultRecord extends LengthedString {
    protected DefaultRecord() {
        super(null);
    }
}
