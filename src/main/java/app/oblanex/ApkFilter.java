/*
 * Accepts file names that start with the prefix plus a hyphen and end with .apk. A null prefix
 * becomes the text null through String.valueOf.
 */
package app.oblanex;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilter implements FilenameFilter {
    public final String packagePrefix;

    public ApkFilter(String packagePrefix) {
        this.packagePrefix = packagePrefix;
    }

    @Override
    public final boolean accept(File file, String filename) {
        return filename.startsWith(String.valueOf(packagePrefix).concat("-")) && filename.endsWith(".apk");
    }
}
