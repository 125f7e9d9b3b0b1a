package com.google.msxjson;

/** The app's name for Gson's TypeAdapter. */
public abstract class TypeAdapter<T> extends com.google.gson.TypeAdapter<T> {
}
