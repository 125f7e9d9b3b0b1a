package com.google.gson;

import java.lang.reflect.Type;

/**
 * Interface representing a custom deserializer for Json. You should write a
 * custom deserializer, if you are not happy with the default deserialization
 * done by Gson. You will also need to register this
 * as a deserializer using
 * {@link com.google.gson.GsonBuilder}.
 */
public interface JsonDeserializer<T> {


  /**
   * Turns the parsed JSON element into a T; typeOfT is the requested type, possibly generic.
   */
  public T deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException;
}
