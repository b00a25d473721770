/*
 * Runs on a timer thread, blocks for one UDP reply on the socket and passes its bytes to the
 * callback as a success, or a retrying failure if receiving throws.
 */
package com.veltania.connect3.helper

import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.model.ErrorCode

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.util.TimerTask

import kotlin.jvm.internal.Ref

/**
 * The Ref holders are written by run, so whoever shares them sees completion through
 * timerCompleted and the handled exception through lastError.
 */
internal class SendCommandForWriteTask(
    private val socket: DatagramSocket,
    private val callback: (CommandResult<Any?>) -> Unit,
    private val timerCompleted: Ref.BooleanRef,
    private val lastError: Ref.ObjectRef<Any?>
) : TimerTask() {
    override fun run() {
        try {
            val buffer = ByteArray(receiveBytes)
            val dp = DatagramPacket(buffer, 0, buffer.size)
            socket.receive(dp)
            // data is the whole buffer of receiveBytes length, not cut to the number of bytes
            // received.
            val result = dp.data
            socket.close()
            callback(CommandResult.Success(result))
            timerCompleted.element = true
        } catch (e: Exception) {
            lastError.element = handleException(e)
            timerCompleted.element = true
            callback(
                CommandResult.Failure(
                    ExceptionHelper.Retrying(),
                    ErrorCode.RETRYING,
                    false
                )
            )
        }
    }
}
