/*
 * Offers a static init method whose body is empty, so calling it has no effect.
 */
package app.oblanex;

public abstract class AssetPackUtils {
    public static void init() {
    }
}
