/*
 * Lists the known servers, each with a key string and a readable label.
 */
package com.veltania.connect3.model

/**
 * The roles read opposite to most maps: key holds the host and value holds the display label.
 */
enum class IpAddress(val key: String, val value: String) {
    GridKey_Data_Centre("10.222.2.10", "GridKey DataCentre"),
    NGED_EAST_MIDLANDS("192.168.131.42", "Example Grid East Midlands"),
    NGED_WEST_MIDLANDS("192.168.101.58", "Example Grid West Midlands"),
    NGED_SOUTH_WEST("172.30.10.58", "Example Grid South West"),
    NGED_SOUTH_WALES("172.30.56.42", "Example Grid South Wales"),
    SSE_NORTH("172.17.32.65", "Example Power North"),
    SSE_SOUTH("172.17.32.66", "Example Power South"),
    NORTECH_TEST_IHOST("203.0.113.10", "Example Vendor Test iHost"),
    WPD_TEST_IHOST("192.168.131.162", "Example Utility Test iHost"),
    /**
     * UNKNOWN is the only entry whose key names no host.
     */
    UNKNOWN("", "Unknown IP Address"),
}
