/*
 * Three regions share the ip of SSENArea.SHEPD, with values 0 to 2; the SEPD regions continue from
 * 3.
 */
package com.veltania.connect3.model

/**
 * The regions of SSENArea.SHEPD; values as in GridKeyDataCentreRegionDepotValues.
 */
enum class SSENAreaIpAddressSHEPD(val ip: String, val regionName: String, val value: Int) {
    NCaledonia("172.17.32.65", "N Caledonia", 0),
    SCaledonia("172.17.32.65", "S Caledonia", 1),
    HlandIslds("172.17.32.65", "H’land&Islds", 2),
}
