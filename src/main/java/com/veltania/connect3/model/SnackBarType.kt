/*
 * The three looks a snack bar message can take: normal, success or error.
 */
package com.veltania.connect3.model

enum class SnackBarType {
    SB_NORMAL,
    SB_SUCCESS,
    SB_ERROR
}
