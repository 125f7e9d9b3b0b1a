/*
 * Supplies an instance of T through one no-argument construct method.
 */
package com.google.gson.internal;

public interface ObjectConstructor<T> {

  public T construct();
}
