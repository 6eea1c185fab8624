/*
 * Holds three static nullable Boolean flags that stay null until assigned.
 */
package system.device;

public final class CachedFlags {
    public static Boolean cachedValueA;
    public static Boolean cachedValueB;
    public static Boolean cachedValueC;
}
