package com.google.gson;

import java.lang.reflect.Type;

/**
 * Context for deserialization that is passed to a custom deserializer during
 * invocation of its {@link JsonDeserializer#deserialize}
 */
public interface JsonDeserializationContext {

  /**
   * Deserializes a nested element through the same registered handlers and settings.
   */
  public <T> T deserialize(JsonElement json, Type typeOfT)
      throws JsonParseException;
}
