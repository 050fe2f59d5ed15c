package app.codec;

/**
 * Marker type for values such as LengthedString, LongValue and EmptyValue; it declares no methods
 * of its own.
 */
public interface EntryValue extends ScrollDeltaCalculator {
}
