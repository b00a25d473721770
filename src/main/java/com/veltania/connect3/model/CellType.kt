/*
 * Names four kinds of cell value: voltage, current, phase angle and other.
 */
package com.veltania.connect3.model

enum class CellType {
    Voltage,
    Current,
    PhaseAngle,
    Other,
}
