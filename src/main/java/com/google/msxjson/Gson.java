package com.google.msxjson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.msxjson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * The app's name for Gson: hands each call on to com.google.gson.Gson, which takes a field's
 * JSON key from the app's own SerializedName.
 */
public final class Gson {

    private final com.google.gson.Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            SerializedName name = f.getAnnotation(SerializedName.class);
            return name == null ? f.getName() : name.value();
        }
    }).create();

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonParseException {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) throws JsonParseException {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
