/*
 * Gives index and width pairs for shared fields. Some overlap: LedCode spans 27 to 28, covering
 * GSMStatus and DCCommStatus.
 */
package com.veltania.connect3.model

enum class CommonData(val index: Int, val offset: Int = 0) {
    SignalTitle(68,16),
    Temp(72,4),
    UpTime(55,12),
    DNOName(13,8),
    SoftIDN(93,10),
    SoftREV(103,6),
    SignalQuality(29,2),
    LedCode(27,2),
    GSMStatus(27,1),
    DCCommStatus(28,1),
    KLV(13,1),
    START(32,1),
    ICDVersion(59,6)
}
