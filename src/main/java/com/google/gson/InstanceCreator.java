package com.google.gson;

import java.lang.reflect.Type;

/**
 * An instance creator is responsible for building a fully initialized object
 * of the given type. Implementers of this type should ensure that
 * thread-safety is maintained when the underlying instances are used.
 */
public interface InstanceCreator<T> {


    /**
     * Builds an instance for the requested type, which may be generic.
     */
    T createInstance(Type type);
}
