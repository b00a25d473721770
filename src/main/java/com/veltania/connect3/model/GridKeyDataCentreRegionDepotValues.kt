/*
 * Pairs each region depot's display name with a number from 0 to 6 in declaration order, so value
 * equals ordinal.
 */
package com.veltania.connect3.model

enum class GridKeyDataCentreRegionDepotValues(val regionName: String, val value: Int) {
    NCaledonia("N Caledonia", 0),
    SCaledonia("S Caledonia", 1),
    HlandIslds("H’land&Islds", 2),
    ThameValley("Thame_Valley", 3),
    Wessex("Wessex", 4),
    Ridgeway("Ridgeway", 5),
    South_East("South East", 6),
}
