/*
 * Pairs each device or data failure with a numeric code and a message for the user.
 */
package com.veltania.connect3.model

enum class ErrorCode(val code: Int, val message: String) {
    TIMEOUT(1001, "Connection is timed out. Device is not responding."),
    PORT_UNREACHABLE(1002, "Cannot connect to the device. Please check your connection."),
    SOCKET_ERROR(1003, "Device communication error. Device is not responding."),
    PARSING_ERROR(1004, "Data processing error."),
    MAX_RETRIES_REACHED(
        1005,
        "Unable to communicate with the device after multiple attempts. Please restart the device."
    ),
    UNKNOWN_ERROR(1006, "An unexpected error occurred. Please try again."),
    /**
     * RETRYING sits among the errors but reports a retry that is still under way, not a final
     * failure.
     */
    RETRYING(1007, "Retrying"),
    /**
     * These two use HTTP-style codes, 404 and 400, instead of the 1000-series range above.
     */
    NO_DATA_FETCHED(404, "No data found."),
    INVALID_POINT_NUMBER(400, "Invalid Point Number")
}
