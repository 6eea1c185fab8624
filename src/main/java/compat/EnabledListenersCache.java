/*
 * A static holder for the last parsed enabled-listeners string and its package set. Every reader
 * and writer must hold lock, so the two values always stay matched.
 */
package compat;

import java.util.HashSet;

/**
 * PermissionUtils' cache of the enabled_notification_listeners secure setting: the string last
 * parsed and the packages found in it. Both are read and written under lock.
 */
public final class EnabledListenersCache {
    public static final Object lock = new Object();
    public static String lastEnabledListeners;
    public static HashSet<String> enabledListenerPackages;
}
