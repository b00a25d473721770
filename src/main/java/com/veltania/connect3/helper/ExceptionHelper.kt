/*
 * Error type hierarchy in which each subclass fixes one ErrorCode and hands that code's message to
 * Exception. Because the base class is sealed, a when over ExceptionHelper can cover every case
 * without an else, and callers read errorCode to tell the failures apart.
 */
package com.veltania.connect3.helper

import com.veltania.connect3.model.ErrorCode

sealed class ExceptionHelper(
    val errorCode: ErrorCode,
) : Exception(errorCode.message) {

    class TimeoutException :
        ExceptionHelper(errorCode = ErrorCode.TIMEOUT)

    class ParsingException :
        ExceptionHelper(errorCode = ErrorCode.PARSING_ERROR)

    class NoDataFetch :
        ExceptionHelper(errorCode = ErrorCode.NO_DATA_FETCHED)

    class PortUnreachableException :
        ExceptionHelper(errorCode = ErrorCode.PORT_UNREACHABLE)

    class MaxRetriesReachedException :
        ExceptionHelper(errorCode = ErrorCode.MAX_RETRIES_REACHED)

    class InvalidPointNumber :
        ExceptionHelper(errorCode = ErrorCode.INVALID_POINT_NUMBER)

    class UnknownException :
        ExceptionHelper(errorCode = ErrorCode.UNKNOWN_ERROR)

    class SocketException :
        ExceptionHelper(errorCode = ErrorCode.SOCKET_ERROR)

    class Retrying :
        ExceptionHelper(errorCode = ErrorCode.RETRYING)
}
