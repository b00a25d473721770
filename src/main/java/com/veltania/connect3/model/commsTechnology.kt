/*
 * Wraps one fixed five-digit code string under the name CommsTechnology.
 */
package com.veltania.connect3.model

enum class commsTechnology(val value: String) {
    CommsTechnology("00068")
}
