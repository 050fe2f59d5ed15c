/*
 * Opens a DatabaseConnection from a SupportSQLiteOpenHelper configuration.
 */
package app.db2;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface DatabaseOpener
{
    DatabaseConnection open( SupportSQLiteOpenHelper.Configuration config );
}
