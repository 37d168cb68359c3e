/*
 * Inserts one entity through a shared SQLite statement. A subclass supplies bind to fill the
 * parameters, and insert then acquires, binds, executes and releases.
 */
package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(SupportSQLiteStatement statement, Object entity);

    public final void insert(Object entity) {
        SupportSQLiteStatement stmt = acquire();
        try {
            this.bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            // Released in finally, so the shared statement goes back even when binding or the
            // insert throws.
            release(stmt);
        }
    }
}
