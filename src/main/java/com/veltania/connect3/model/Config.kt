/*
 * Lists configuration items, each with a five-character key and an optional index and width. Both
 * the index and the width default to 0.
 */
package com.veltania.connect3.model

enum class Config(val key: String, val index: Int = 0, val offset: Int = 0) {
    SubAssertName("00062",110,12),
    ProjectName("00048"),
    SubDesc("00063",124,24),
    TransformerRating("00201",584,2),
    TimeSource("00049",0,1),
    ReportingPeriod("00059",86,2),
    Latitude("00064",573,12),
    Longitude("00065",585,12),
    /**
     * GpsRequest, Request and RequestInstallationType all share "00001", so the key alone does not
     * identify an entry.
     */
    GpsRequest("00001"),
    DNOName("00029"),
    IpAddress("00004"),
    CommsTechnology("00068"),
    SDCardTest("00086"),
    CommsStatus("00087"),
    Request("00001"),
    RequestInstallationType("00001"),
    WiFiAP("00037"),
    InstallationType("00042", 297,1),
    NewPassword("00035"),
    SSID("00034"),
    GetMCUHWVersion("0", 245, 10)
}
