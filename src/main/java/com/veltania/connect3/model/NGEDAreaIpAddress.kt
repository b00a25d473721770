/*
 * Maps five named areas to a fixed IP address string, a display area name, and a sequential
 * integer value from 0 to 4.
 */
package com.veltania.connect3.model

enum class NGEDAreaIpAddress(val ip: String, val areaName: String, val value: Int) {

    NGED_EAST_MIDLANDS("192.168.131.42", "Example Utility East Midlands", 0),
    NGED_WEST_MIDLANDS("192.168.101.58", "Example Utility West Midlands", 1),
    NGED_SOUTH_WEST("172.30.10.58", "Example Utility South West", 2),
    NGED_SOUTH_WALES("172.30.56.42", "Example Utility South Wales", 3),
    GridKey_Data_Centre("10.222.2.10", "Example DataCentre", 4)
}
