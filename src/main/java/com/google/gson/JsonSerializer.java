package com.google.gson;

import java.lang.reflect.Type;

/**
 * Interface representing a custom serializer for Json. You should write a
 * custom serializer, if you are not happy with the default serialization done
 * by Gson. You will also need to register this as a serializer using
 * {@link com.google.gson.GsonBuilder}.
 *
 */
public interface JsonSerializer<T> {

  /**
   * Converts src to a JSON element; typeOfSrc is the declared type, possibly generic.
   */
  public JsonElement serialize(T src, Type typeOfSrc,
      JsonSerializationContext context);
}
