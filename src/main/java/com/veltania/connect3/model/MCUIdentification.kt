/*
 * Names the keys of the two factory values that DeviceType.identifyMCUDeviceType takes.
 */
package com.veltania.connect3.model

enum class MCUIdentification(val key: String) {
    FACTORY_HARDWARE_IDENTITY("00020"),
    FACTORY_MCU_ROLE("00042")

}
