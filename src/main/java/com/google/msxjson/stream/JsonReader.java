package com.google.msxjson.stream;

import java.io.Reader;

/** The app's name for Gson's JsonReader. */
public class JsonReader extends com.google.gson.stream.JsonReader {

    public JsonReader(Reader in) {
        super(in);
    }
}
