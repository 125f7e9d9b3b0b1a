package com.google.gson.stream;

/**
 * Lexical scoping elements within a JSON reader or writer.
 */
enum JsonScope {

    /**
     * The trailing numbers are each constant's ordinal. Reordering the constants changes them, so
     * keep this order.
     */
    EMPTY_ARRAY, // 空数组, 0
    NONEMPTY_ARRAY, // 非空数组, 1
    EMPTY_OBJECT, // 空对象, 2

    /**
     * An object whose most recent name is still waiting for its value.
     */
    DANGLING_NAME, // 3
    NONEMPTY_OBJECT, // 非空对象, 4

    EMPTY_DOCUMENT, // 空文档, 5
    /**
     * A document with at least one JSON value.
     */
    NONEMPTY_DOCUMENT, // 非空文档, 6

    /**
     * A document that's been closed and cannot be accessed.
     */
    CLOSED // 7
}
