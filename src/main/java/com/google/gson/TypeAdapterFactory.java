package com.google.gson;

import com.google.gson.reflect.TypeToken;

/**
 * Creates type adapters for set of related types. Type adapter factories are
 * useful when an adapter applies to many types.
 *
 */
public interface TypeAdapterFactory {
    /**
     * Builds an adapter for the requested type, so one factory can serve many types.
     */
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
