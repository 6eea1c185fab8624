package app.registry;

import android.content.Context;

import events.EventDispatcher;
import inject.InstanceProvider;

import java.util.HashMap;

/**
 * Holds an initially empty raw map of entries and the event dispatcher provider passed in.
 */
public final class ServiceRegistry {

    public final HashMap entries;
    public final InstanceProvider<EventDispatcher> provider;

    public ServiceRegistry(Context context, InstanceProvider<EventDispatcher> eventDispatcher) {
        this.entries = new HashMap<>();
        provider = eventDispatcher;
    }
}
