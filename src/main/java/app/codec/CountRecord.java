package app.codec;

public final class CountRecord implements InfoRecord, EntryValue {
    public int value;
}
