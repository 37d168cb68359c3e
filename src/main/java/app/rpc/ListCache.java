/*
 * A synchronized static getter that sets the initialized flag and returns the shared list.
 */
package app.rpc;

import java.util.List;

abstract class ListCache {
    private static boolean initialized;

    private static List cachedList;

    static synchronized List getList() {
        initialized = true;
        return cachedList;
    }
}
