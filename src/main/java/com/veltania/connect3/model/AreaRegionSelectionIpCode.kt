/*
 * Enumerates IP settings, each tagged with a five-character numeric code string and nothing else.
 */
package com.veltania.connect3.model

enum class AreaRegionSelectionIpCode(val code: String) {
    InformationServerIP("00004"),
    TransactionServerIP("00006"),
    ConfigurationIP("00008"),
    AlertIP("00010"),
    BITStatusIP("00012"),
    PeriodicIP("00014"),
    FTPIP("00018"),
    TCPClientIP("00050"),
}
