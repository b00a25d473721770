/*
 * Lists the twelve sensor flag keys, consecutive from 00220, with the manifold flag before the
 * feeder-active flag for each sensor, and picks the subset read from the connected device. A
 * reply's key minus 220 gives its slot, so FeederActive1 (00221) is slot 1 and FeederActive6
 * (00231) is slot 11.
 */
package com.veltania.connect3.model

import com.veltania.connect3.GridKeyApp

/**
 * Per sensor a manifold flag and a feeder-active flag (0 or 1), read with SendInformationTC.
 * Keys 00220 to 00231 follow FuseRatingData, two per sensor.
 */
enum class SensorTypeCode(val value: String) {
    Manifold1("00220"),
    FeederActive1("00221"),
    Manifold2("00222"),
    FeederActive2("00223"),
    Manifold3("00224"),
    FeederActive3("00225"),
    Manifold4("00226"),
    FeederActive4("00227"),
    Manifold5("00228"),
    FeederActive5("00229"),
    Manifold6("00230"),
    FeederActive6("00231");

    companion object {
        // The flags of the two sensors an MCU 106 has
        fun getSensorTypeCodeFor106(): ArrayList<SensorTypeCode> {
            return arrayListOf(Manifold1, FeederActive1, Manifold2, FeederActive2)
        }

        // How many codes are read from the connected device
        fun getSensorTypeCodeSize(): Int {
            // For example, 4 codes for an MCU 106 and all 12 for any other device.
            return if (GridKeyApp.connectedDevice == DeviceType.MCU_106) getSensorTypeCodeFor106().size else entries.size
        }
    }
}
