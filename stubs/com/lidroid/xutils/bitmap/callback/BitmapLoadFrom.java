// Stand-in for xUtils' BitmapLoadFrom (xUtils is not served by any registry): where a shown
// bitmap came from.
package com.lidroid.xutils.bitmap.callback;

/**
 * Lacks xUtils' MEMORY_CACHE, as nothing is cached in memory.
 */
public enum BitmapLoadFrom {
    DISK_CACHE, URI
}
