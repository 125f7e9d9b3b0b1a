package com.google.gson.stream;

/**
 * A structure, name or value type in a JSON-encoded string.
 * 
 * @see com.google.gson.stream.JsonReader
 * @see com.google.gson.stream.JsonWriter
 */
public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    /**
     * The key of a name/value pair inside an object.
     */
    NAME,

    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
