/*
 * Names three communication technologies, each with its display label.
 */
package com.veltania.connect3.model

enum class CommsTechnologyType(val type: String) {
    GPRS("GPRS"),
    NBIoT("NB-IoT"),
    LTECATM1("LTE CAT-M1"),
}
