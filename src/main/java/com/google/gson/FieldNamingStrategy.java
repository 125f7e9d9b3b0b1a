package com.google.gson;

import java.lang.reflect.Field;

/**
 * A naming strategy that can be used as a policy for translating field names
 * from their Java field name convention to some other format while serializing
 * and deserializing objects.
 */
public interface FieldNamingStrategy {
  /**
   * Translates the field name into its JSON field name representation.
   *
   * @param f the field object that we are naming
   * @return the translated name of the field
   */
  public String translateName(Field f);
}
