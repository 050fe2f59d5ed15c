/*
 * Marker EntryValue that carries no fields.
 */
package app.codec;

public final class EmptyValue implements EntryValue {
}
