/*
 * Enumerates port settings, each with a five-character code, a port for area use and a port for
 * region use.
 */
package com.veltania.connect3.model

enum class AreaRegionSelectionPortCode(val code: String, val areaPort: Int, val regionPort: Int) {
    InformationServerPort("00005", 11286, 11286),
    /**
     * Area and region ports differ only here and in TCPClientPort.
     */
    TransactionServerPort("00007", 9288, 8288),
    ConfigurationPort("00009", 11285, 11285),
    AlertPort("00011", 11285, 11285),
    BITStatusPort("00013", 11285, 11285),
    PeriodicPort("00015", 11285, 11285),
    FTPPort("00019", 8282, 8282),
    TCPClientPort("00051", 30205, 8285),
}
