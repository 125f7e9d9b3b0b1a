package com.google.msxjson;

/** The app's name for Gson's JsonParseException. */
public class JsonParseException extends com.google.gson.JsonParseException {

    public JsonParseException(String msg) {
        super(msg);
    }
}
