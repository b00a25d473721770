/*
 * Models the outcome of a command as one of three cases that a when expression can match
 * exhaustively: a typed Success, a Failure, or the single InProgress object.
 */
package com.veltania.connect3.data

import com.veltania.connect3.helper.ExceptionHelper
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.SendingStatus

sealed class CommandResult<out T> {

    data class Success<out T : Any>(
        val data: T,
        val remainingSize: Int = 0,
        var status: SendingStatus = SendingStatus.NONE
    ) : CommandResult<T>()

    /**
     * Failure extends CommandResult<Nothing>, so by covariance one Failure fits any
     * CommandResult<T>. errorCode defaults to UNKNOWN_ERROR but may be null.
     */
    data class Failure(
        val code: ExceptionHelper, val errorCode: ErrorCode? = ErrorCode.UNKNOWN_ERROR,
        val isMaxRetryDone: Boolean = false,
        var errorMessage: String = ""
    ) :
        CommandResult<Nothing>()
    object InProgress : CommandResult<Nothing>()
}
