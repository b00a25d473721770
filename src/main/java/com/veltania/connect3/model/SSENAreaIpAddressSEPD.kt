/*
 * Four regions, all with the same ip as SSENArea.SEPD and numbered 3 to 6; with the SHEPD regions
 * numbered 0 to 2, no value repeats.
 */
package com.veltania.connect3.model

/**
 * The regions of SSENArea.SEPD; values as in GridKeyDataCentreRegionDepotValues.
 */
enum class SSENAreaIpAddressSEPD(val ip: String, val regionName: String, val value: Int) {
    ThameValley("172.17.32.66", "Thame_Valley", 3),
    Wessex("172.17.32.66", "Wessex", 4),
    Ridgeway("172.17.32.66", "Ridgeway", 5),
    South_East("172.17.32.66", "South East", 6),
}
