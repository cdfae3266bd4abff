package filter;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the cache files of one cart type: names ending in "." and the type. */
public final class CacheFilter implements FilenameFilter {
    private final String suffix;

    public CacheFilter(int cartType) {
        suffix = "." + cartType;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }
}
