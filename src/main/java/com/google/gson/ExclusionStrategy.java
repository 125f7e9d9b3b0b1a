package com.google.gson;

/**
 * A mechanism for specifying a strategy to exclude certain types and fields
 * from being serialized and deserialized.
 */
public interface ExclusionStrategy {

  /**
   * Return true to leave this field out of both serialization and deserialization.
   */
  public boolean shouldSkipField(FieldAttributes f);

  public boolean shouldSkipClass(Class<?> clazz);
}
