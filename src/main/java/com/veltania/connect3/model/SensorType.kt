/*
 * Pairs each sensor type's label with its two-character code; the label and the code differ only
 * for NFU.
 */
package com.veltania.connect3.model

/**
 * value is the sensor byte as two hex digits; ZeroZero, ZeroOne and OneZero name the
 * manifold / feeder-active flag pairs (SensorTypeCode).
 */
enum class SensorType(val type: String, val value: String) {
    NFU("NFU", "11"),
    ZeroZero("00", "00"),
    ZeroOne("01", "01"),
    OneZero("10", "10")
}
