package com.google.msxjson.internal;

import com.google.msxjson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  /**
   * Holds null until assigned; nothing in this class sets it.
   */
  public static JsonReaderInternalAccess INSTANCE;

  /**
   * Makes the reader treat the pending name token as a value.
   */
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
