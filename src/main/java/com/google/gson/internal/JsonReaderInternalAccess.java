package com.google.gson.internal;

import com.google.gson.stream.JsonReader;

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
