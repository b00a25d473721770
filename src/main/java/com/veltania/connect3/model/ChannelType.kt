/*
 * Lists three channel kinds, each with an id, a label and a two-digit code.
 */
package com.veltania.connect3.model

enum class ChannelType(val id: Int, val type: String, val value: String) {
    Sensor(0, "Sensor", "00"),
    Feeder(1, "Feeder", "01"),
    Busbar(2, "Busbar", "02");

    companion object {
        /**
         * Matches the label exactly. Any other string, including "feeder" in lowercase, falls back
         * to Feeder's code "01".
         */
        fun getChannelValue(type: String): String {
            return when (type) {
                "Sensor" -> Sensor.value
                "Busbar" -> Busbar.value
                "Feeder" -> Feeder.value
                else -> Feeder.value
            }
        }
    }
}
