/*
 * Gives six feeders each a key string, an index that rises by 17 from 154, and an offset of 12.
 */
package com.veltania.connect3.model

enum class FeederData(val key: String, val index: Int, val offset: Int = 0) {
    F1("00084", 154, 12),
    F2("00085", 171, 12),
    F3("00086", 188, 12),
    F4("00087", 205, 12),
    F5("00088", 222, 12),
    F6("00089", 239, 12),
}
