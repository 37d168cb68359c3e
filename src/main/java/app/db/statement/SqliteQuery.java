/*
 * Holds a SQL string and its bound arguments in typed arrays indexed from 1, and replays them onto
 * another program in bindTo. Instances are pooled in a static TreeMap keyed by capacity. acquire
 * takes the smallest pooled query with at least the needed capacity, or creates one, and release
 * puts it back and trims the pool. Each bind call records a type code for its index (1 null, 2
 * long, 3 double, 4 string, 5 blob), and bindTo uses that code to pick the matching program call.
 */
package app.db.statement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * Guarded by synchronizing on the map itself. There is one entry per capacity, so putting a
     * second query of the same capacity replaces the first.
     */
    static final TreeMap statementPool;
    private volatile String queryString;
    int argCount;
    final int capacity;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;
    /**
     * Type code per parameter index; bindTo reads only slots 1 to argCount.
     */
    private final int[] bindTypes;

    static {
        statementPool = new TreeMap();
    }

    private SqliteQuery(int capacity) {
        this.capacity = capacity;
        // Every array is sized capacity + 1, so with 1-based parameter indexes the index equal to
        // capacity is still valid.
        this.bindTypes = new int[capacity + 1];
        this.longArgs = new long[capacity + 1];
        this.doubleArgs = new double[capacity + 1];
        this.stringArgs = new String[capacity + 1];
        this.blobArgs = new byte[capacity + 1][];
    }

    private static void trimPool() {
        // Trimming starts only above 15 entries and then cuts the pool down to 10. For example, 16
        // entries lose 6, taken from the largest capacities because the iterator walks keys in
        // descending order.
        if (statementPool.size() > 15) {

            int count = statementPool.size() - 10;
            Iterator iter = statementPool.descendingKeySet().iterator();
            while (count-- > 0) {
                iter.next();
                iter.remove();

            }
        }
    }

    public static SqliteQuery acquire(String query, int argCount) {
        SqliteQuery sqliteQuery;
        synchronized (statementPool) {
            // ceilingEntry picks the smallest pooled capacity that is not below argCount. For
            // example, with capacities 2 and 8 pooled, a request for 3 reuses the 8-slot query.
            Map.Entry<Integer, SqliteQuery> entry = statementPool.ceilingEntry(argCount);
            if (entry != null) {
                // Removed from the pool before use, so no other caller can acquire the same
                // instance.
                statementPool.remove(entry.getKey());
                sqliteQuery = entry.getValue();
                // init resets only the SQL and argCount; the bind arrays still hold values from
                // the instance's earlier use until they are rebound or cleared.
                sqliteQuery.init(query, argCount);
                return sqliteQuery;
            }
        }
        // Built outside the lock with a capacity of exactly argCount.
        sqliteQuery = new SqliteQuery(argCount);
        sqliteQuery.init(query, argCount);
        return sqliteQuery;
    }

    @Override
    public void bindLong(int index, long value) {
        this.bindTypes[index] = 2;
        this.longArgs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.bindTypes[index] = 5;
        this.blobArgs[index] = value;
    }

    public void release() {
        synchronized (statementPool) {
            // Keyed by capacity, not by the last argCount, so acquire matches on the slot count
            // the arrays were built with.
            statementPool.put(this.capacity, this);
            SqliteQuery.trimPool();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    /**
     * Unset bindings count as null, so every index goes back to the null code.
     */
    @Override
    public void clearBindings() {
        Arrays.fill(this.bindTypes, 1);
        // Only the reference arrays are emptied; the long and double slots keep their old values.
        Arrays.fill(this.stringArgs, null);
        Arrays.fill(this.blobArgs, null);
    }

    @Override
    public void bindNull(int index) {
        this.bindTypes[index] = 1;
    }

    @Override
    public String getSql() {
        return this.queryString;
    }

    @Override
    public void bindString(int index, String value) {
        this.bindTypes[index] = 4;
        this.stringArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.bindTypes[index] = 3;
        this.doubleArgs[index] = value;
    }

    void init(String query, int argCount) {
        this.queryString = query;
        // argCount, not capacity, bounds the bindTo loop.
        this.argCount = argCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Indexes run from 1 to argCount inclusive. An index whose type code was never set keeps
        // the array default 0, matches no case and is skipped without binding.
        for (int index = 1; index <= this.argCount; ++index) {
            switch (this.bindTypes[index]) {
                case 1:
                    program.bindNull(index);
                    break;
                case 2:
                    program.bindLong(index, this.longArgs[index]);
                    break;
                case 3:
                    program.bindDouble(index, this.doubleArgs[index]);
                    break;
                case 4:
                    program.bindString(index, this.stringArgs[index]);
                    break;
                case 5:
                    program.bindBlob(index, this.blobArgs[index]);
                    break;
            }
        }
    }
}
