package com.google.gson;

import java.lang.reflect.Type;

/**
 * Context for serialization that is passed to a custom serializer during
 * invocation of its
 * {@link JsonSerializer#serialize(Object, java.lang.reflect.Type,
 * JsonSerializationContext)} method.
 */
public interface JsonSerializationContext {


  /**
   * Serializes a nested object using the same registered handlers and settings.
   */
  public JsonElement serialize(Object src);


  /**
   * Use this overload when the declared type carries generic parameters.
   */
  public JsonElement serialize(Object src, Type typeOfSrc);
}
