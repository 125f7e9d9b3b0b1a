package com.google.msxjson;

/** The app's name for Gson's FieldAttributes, as ExclusionStrategy names it. */
public final class FieldAttributes {
}
