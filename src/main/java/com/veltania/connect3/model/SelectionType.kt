/*
 * Which units the selection screen lists: scanned ones, connected ones, or both.
 */
package com.veltania.connect3.model

/**
 * Passed to the selection screen by name (toString()).
 */
enum class SelectionType {
    WifiScanMCU,
    ConnectedMCU,
    Both
}
