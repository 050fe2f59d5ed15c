/*
 * Closeable statement whose parameters are bound by index; bindDouble takes the value before the
 * index, unlike the other bind methods.
 */
package app.db2;

import java.io.Closeable;

public interface StatementBinder extends Closeable
{
    void bindBlob( int i, byte[] value );
    void bindLong( int i, long value );
    void bindNull( int i );
    void bindDouble( double value, int i );
    void bindString( int i, String value );
}
