/*
 * Names three threading modes, Thread, Async and Runnable, with no extra data.
 */
package com.veltania.connect3.model

enum class ThreadType {
    Thread,
    Async,
    Runnable
}
