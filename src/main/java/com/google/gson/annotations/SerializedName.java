package com.google.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that indicates this member should be serialized to JSON with 
 * the provided name value as its field name.  This annotation will 
 * override any {@link com.google.gson.FieldNamingPolicy}, including 
 * the default field naming policy, that may have been set on the 
 * {@link com.google.gson.Gson} instance.  A different field naming 
 * policy can set using the @{@link com.google.gson.GsonBuilder}.
 * 
 * 
 * example:
 * class SomeClassWithFields {
 *   &#064;SerializedName("google")
 *   private int a;
 * }
 * 
 * Gson gson = new Gson();
 * Java: gson.toJson(someObjectWithAField);
 * JSON: {google: 5}
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {
  // Used as the JSON key for this field, as "google" is in the example above. It is required,
  // since no default is declared.
  String value();
}
