/*
 * Waits on a timer thread for one UDP reply, decodes it to text and tells the listener whether
 * non-blank text arrived, closing the socket on either path.
 */
package com.veltania.connect3.helper

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.util.TimerTask

import kotlin.jvm.internal.Ref

internal class StartSendingTask(
    private val dp: Ref.ObjectRef<DatagramPacket?>,
    private val socket: DatagramSocket,
    private val listener: (Boolean, String) -> Unit,
) : TimerTask() {

    override fun run() {
        try {
            val buffer = ByteArray(receiveBytes)
            // The packet is kept in the shared ref so holders of dp can read it after run.
            dp.element = DatagramPacket(buffer, 0, buffer.size)
            socket.receive(dp.element)
            val result = dp.element!!.data.decode()
            socket.close()
            listener(result.isNotBlank(), result)
        } catch (e: Exception) {
            socket.close()
            listener(false, "")
        }
    }
}
