/*
 * SSENArea gives each of three areas an ip address string, a display name and an index value.
 */
package com.veltania.connect3.model

/**
 * value is the position in declaration order (values()[value] is the area).
 */
enum class SSENArea(val ip: String, val areaName: String, val value: Int) {
    SEPD("172.17.32.66", "Example Power South", 0),
    SHEPD("172.17.32.65", "Example Power North", 1),
    GridKey_Data_Centre("10.222.2.10", "Example DataCentre", 2)
}
