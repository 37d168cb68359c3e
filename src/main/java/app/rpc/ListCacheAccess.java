/*
 * Public entry point to ListCache's package-private synchronized list getter.
 */
package app.rpc;

import java.util.List;

public abstract class ListCacheAccess {
    public static List getCachedList() {
        return ListCache.getList();
    }
}
