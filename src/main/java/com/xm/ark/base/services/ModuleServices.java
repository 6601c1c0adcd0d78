/*
 * Static map from a service interface to its implementation. Registering a type again replaces the
 * old one, and getService returns null for a type that was never registered.
 */
package com.xm.ark.base.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's service registry: one implementation per service interface, registered at init.
 */
public final class ModuleServices {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ModuleServices() {
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        // The cast holds because register only accepts a service of the key's own type.
        return (T) SERVICES.get(type);
    }
}
