/*
 * Progress of a send, from not started through to completed.
 */
package com.veltania.connect3.model

enum class SendingStatus {
    NONE,
    STARTED,
    ONGOING,
    COMPLETED
}
