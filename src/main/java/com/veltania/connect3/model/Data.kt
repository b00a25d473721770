/*
 * Maps each named Bussbar reading to the string key that identifies it.
 */
package com.veltania.connect3.model

enum class Data(val value: String) {
    BussbarTHD1("40144"),
    BussbarTHD2("40244"),
    BussbarTHD3("40344"),
    BussbarFrequency("20010"),
}
