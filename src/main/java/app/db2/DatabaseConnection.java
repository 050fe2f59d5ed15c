/*
 * Closeable handle to an open database; getStatement returns the underlying SupportSQLiteDatabase.
 */
package app.db2;

import java.io.Closeable;

import androidx.sqlite.db.SupportSQLiteDatabase;

public interface DatabaseConnection extends Closeable
{
    void setWriteAheadLoggingEnabled( boolean enabled );
    SupportSQLiteDatabase getStatement();
}
