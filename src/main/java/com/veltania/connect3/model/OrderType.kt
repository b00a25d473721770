/*
 * Gives each order kind a fixed integer code, stored in Order.type.
 */
package com.veltania.connect3.model

enum class OrderType(val type: Int) {
    StatusTime(0),
    Edit(1),
    Select(2),
    Feeder(3),
    Load(4),
    UnitTemp(5),
    Table(6),
    Space(7),
    View(8)
}
