package com.google.msxjson;

/** The app's name for Gson's JsonElement. */
public abstract class JsonElement extends com.google.gson.JsonElement {
}
