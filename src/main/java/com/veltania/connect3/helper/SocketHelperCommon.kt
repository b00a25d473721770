/*
 * Queries and configures a device over UDP. Each load method builds a text command from Setting
 * and Config values, encodes it, and passes it to sendCommand on a background thread, then turns
 * the reply bytes into a String or a coordinate pair. sendCommand and sendCommandForWrite both
 * open a fresh DatagramSocket, send one packet to Setting.DeviceIp and Setting.DevicePort, and
 * read one reply, either at once or through a Timer that reads after 1500 ms. Both report
 * InProgress before anything else, and all results travel only through CommandResult callbacks.
 * The top-level extensions turn a key-value map into an ordered list of write commands and send
 * them one at a time, starting each next command from the previous one's Success callback.
 */
package com.veltania.connect3.helper

import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.TimeSource
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.PortUnreachableException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Timer
import java.util.TimerTask

/**
 * Holds no state of its own and each call opens its own socket, which is why iterate1 can create a
 * new instance for every command.
 */
class SocketHelperCommon {

    /**
     * Reads the time source setting with a single-reply query and maps the flag character of the
     * decoded reply to a TimeSource name.
     */
    fun loadTimeSourceData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.DeviceConfigTC.value + Setting.Separator.value + Config.TimeSource.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(remove = true)
                        // The second to last character holds the time source flag
                        val timeSourceTmp = commandData.substring(commandData.length - 2, commandData.length - 1)
                        // Any flag other than "0" or "1" yields an empty name inside a Success,
                        // not a Failure.
                        val timeSource = if (timeSourceTmp == "0") TimeSource.DataCenterTime.sourceName else if (timeSourceTmp == "1") TimeSource.GSMTime.sourceName else ""

                        callback(CommandResult.Success(timeSource))
                    }
                }
            }
        }
    }

    /**
     * Reads the project name with a single-reply query and passes on the text after the first '='
     * only when the reply contains the ProjectName key.
     */
    fun loadProjectNameData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.SendInformationProjectName.value + Setting.Separator.value + Config.ProjectName.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(remove = true)
                        // substringAfter splits at the first '=' only, so "K=a=b" gives "a=b". A
                        // reply without the key gives "".
                        val projectNameTmp = if (commandData.contains(Config.ProjectName.key)) commandData.substringAfter('=') else ""

                        callback(CommandResult.Success(projectNameTmp))
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadProjectNameData, but it queries the DNOName key through the InfoTC command
     * group.
     */
    fun loadDNONameData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.InfoTC.value + Setting.Separator.value + Config.DNOName.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(remove = true)

                        val dnoNameTmp = if (commandData.contains(Config.DNOName.key)) commandData.substringAfter('=') else ""

                        callback(CommandResult.Success(dnoNameTmp))
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadProjectNameData, but it queries the IpAddress key through the
     * DeviceConfigTC command group.
     */
    fun loadIpAddressData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.DeviceConfigTC.value + Setting.Separator.value + Config.IpAddress.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(remove = true)

                        val ipAddressTmp = if (commandData.contains(Config.IpAddress.key)) commandData.substringAfter('=') else ""

                        callback(CommandResult.Success(ipAddressTmp))
                    }
                }
            }
        }
    }

    /**
     * Unlike the other loaders, this uses the delayed-read path of sendCommand. The reply is read
     * on a Timer thread about 1500 ms after sending and is used as raw bytes, without decode or
     * check.
     */
    fun loadGPSData(callback: (CommandResult<Pair<String, String>>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.GPSData.value + Setting.Separator.value + Config.GpsRequest.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(false, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data

                        // Both coordinates are cut from the raw reply at the fixed index and
                        // offset held by Config.Latitude and Config.Longitude.
                        val latitude = Helper.byteArrayToASCII(commandData, Config.Latitude.index, Config.Latitude.offset)
                        val longitude = Helper.byteArrayToASCII(commandData, Config.Longitude.index, Config.Longitude.offset)

                        callback(CommandResult.Success(Pair(latitude, longitude)))
                    }
                }
            }
        }
    }

    /**
     * Blocks the calling thread. It repeats socket setup, send and, for single commands, the
     * receive up to Constant.MAX_TRIES times, sleeping 1000 ms between attempts, and then reports
     * the outcome to callback.
     */
    fun sendCommand(isSingleCommand: Boolean, command: ByteArray, callback: (CommandResult<ByteArray>) -> Unit) {
        callback(CommandResult.InProgress)
        var tries = 0
        // Keeps the classification of the latest error, so the final Failure describes the last
        // attempt.
        var exceptionHelper: ExceptionHelper? = null

        while (tries < Constant.MAX_TRIES) {
            try {
                val serverAddr = InetAddress.getByName(Setting.DeviceIp.value)
                val port = Setting.DevicePort.value.makeInt()
                // The socket is created unbound so reuseAddress can be set before bind, since that
                // option only takes effect on an unbound socket. It then binds locally to the same
                // port number it sends to.
                val socket = DatagramSocket(null)
                socket.reuseAddress = true
                socket.broadcast = true
                // A reply that does not arrive within timeout makes receive throw
                // SocketTimeoutException, which is classified below and retried.
                socket.soTimeout = timeout
                socket.bind(InetSocketAddress(port))
                // Connecting restricts the socket to datagrams from the device address and port.
                socket.connect(InetAddress.getByName(Setting.DeviceIp.value), Setting.DevicePort.value.makeInt())

                val outPacket = DatagramPacket(command, 0, command.size, serverAddr, port)
                socket.send(outPacket)

                if (isSingleCommand) {
                    val data = ByteArray(receiveBytes)
                    val packet = DatagramPacket(data, 0, data.size)
                    socket.receive(packet)
                    // packet.data is the whole receiveBytes-long buffer, not trimmed to
                    // packet.length, so the bytes past the reply stay zero.
                    val value = packet.data
                    socket.close()
                    // The callback runs inside the try, so anything it throws is caught below and
                    // counts as a failed attempt.
                    callback(CommandResult.Success(value))
                    // The finally block still increments tries, but break leaves the loop before
                    // the max-tries check.
                    break
                } else {
                    // Read the response after a delay instead of right away
                    val fetching = Timer("Fetching", false)
                    // The delayed receive is tried once. Its errors go straight to a Failure
                    // callback and are not retried, because the loop has already exited at the
                    // break below.
                    fetching.schedule(object : TimerTask() {
                        override fun run() {
                            try {
                                val data = ByteArray(receiveBytes)
                                val packet = DatagramPacket(data, 0, data.size)
                                socket.receive(packet)
                                val value = packet.data
                                socket.close()
                                callback(CommandResult.Success(value))
                                return
                            } catch (e: java.net.SocketTimeoutException) {
                                // Assigns the captured outer variable, so the Failure below uses
                                // this classification.
                                exceptionHelper = ExceptionHelper.TimeoutException()
                            } catch (e: java.net.SocketException) {
                                exceptionHelper = ExceptionHelper.SocketException()
                            } catch (e: Exception) {
                                exceptionHelper = if (e is IndexOutOfBoundsException || e is ClassCastException) ExceptionHelper.ParsingException() else ExceptionHelper.UnknownException()
                            }
                            // Reached only when the receive threw, because the success branch
                            // returns.
                            callback(CommandResult.Failure(exceptionHelper ?: ExceptionHelper.UnknownException(), exceptionHelper?.errorCode ?: ErrorCode.UNKNOWN_ERROR))
                        }
                    }, 1500)
                    // Leaves right after scheduling, so sendCommand returns before the reply has
                    // been read.
                    break
                }
            } catch (e: java.net.SocketTimeoutException) {
                exceptionHelper = ExceptionHelper.TimeoutException()
            } catch (e: java.net.SocketException) {
                exceptionHelper = ExceptionHelper.SocketException()
            } catch (e: Exception) {
                // IndexOutOfBoundsException and ClassCastException, including ones thrown by the
                // callback, map to ParsingException.
                exceptionHelper = if (e is IndexOutOfBoundsException || e is ClassCastException) ExceptionHelper.ParsingException() else ExceptionHelper.UnknownException()
            } finally {
                tries++
            }
            // If MAX_TRIES were 3, three failed attempts would raise tries to 1, 2 and 3. After
            // the third, the Failure is sent and the method returns without a further sleep, so
            // the caller waits through two 1000 ms pauses plus any socket timeouts.
            if (tries >= Constant.MAX_TRIES) {
                callback(CommandResult.Failure(exceptionHelper
                    ?: ExceptionHelper.MaxRetriesReachedException(), exceptionHelper?.errorCode
                    ?: ErrorCode.UNKNOWN_ERROR))
                return
            }
            // This pause happens only between attempts, never after a success or after the last
            // failure.
            Thread.sleep(1000)
        }
    }

    /**
     * Sends a write command once, with no retry, on a background thread. InProgress is reported
     * synchronously before that thread starts, and a Timer task reads the reply 1500 ms after
     * sending.
     */
    fun sendCommandForWrite(command: ByteArray, callback: (CommandResult<ByteArray>) -> Unit) {
        callback(CommandResult.InProgress)
        runBackground {
            var exceptionHelper: ExceptionHelper? = null
            try {
                val serverAddr = InetAddress.getByName(Setting.DeviceIp.value)
                val port = Setting.DevicePort.value.makeInt()
                val socket = DatagramSocket(null)
                socket.reuseAddress = true
                socket.broadcast = true
                socket.soTimeout = timeout
                socket.bind(InetSocketAddress(port))
                socket.connect(InetAddress.getByName(Setting.DeviceIp.value), Setting.DevicePort.value.makeInt())

                val outPacket = DatagramPacket(command, 0, command.size, serverAddr, port)
                socket.send(outPacket)

                // The timer task sets this on both success and failure. The background thread
                // polls it, so it stays alive until the delayed read has finished.
                var timerCompleted = false

                val fetching = Timer("Fetching", false)
                fetching.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            val data = ByteArray(receiveBytes)
                            val packet = DatagramPacket(data, 0, data.size)
                            socket.receive(packet)
                            val value = packet.data

                            socket.close()
                            callback(CommandResult.Success(value))

                            // The callback runs before the flag is set, so the polling loop ends
                            // only after the callback has returned.
                            timerCompleted = true

                        } catch (e: Exception) {
                            exceptionHelper = handleException(e)
                            timerCompleted = true
                            callback(CommandResult.Failure(exceptionHelper
                                ?: ExceptionHelper.MaxRetriesReachedException(), exceptionHelper?.errorCode
                                ?: ErrorCode.UNKNOWN_ERROR, false))
                        }
                    }
                }, 1500)

                // Block until the delayed receive has finished
                while (!timerCompleted) {
                    // Polling every 100 ms means the background thread ends up to 100 ms after the
                    // timer task finishes.
                    Thread.sleep(100)
                }
            } catch (e: Exception) {
                // Catches failures from address lookup, port parsing, binding, connecting or
                // sending, all of which happen before the delayed read.
                exceptionHelper = handleException(e)
            }

            if (exceptionHelper != null) {
                callback(CommandResult.Failure(exceptionHelper ?: ExceptionHelper.MaxRetriesReachedException(), exceptionHelper?.errorCode
                    ?: ErrorCode.UNKNOWN_ERROR))
            }
        }
    }

    /**
     * The order of the branches matters. PortUnreachableException is a subclass of SocketException
     * and would otherwise be reported as a generic socket error.
     */
    private fun handleException(e: Exception): ExceptionHelper {
        return when (e) {
            is java.net.SocketTimeoutException -> ExceptionHelper.TimeoutException()
            is PortUnreachableException -> ExceptionHelper.PortUnreachableException()
            is java.net.SocketException -> ExceptionHelper.SocketException()
            is IndexOutOfBoundsException, is ClassCastException -> ExceptionHelper.ParsingException()
            else -> ExceptionHelper.UnknownException()
        }
    }
}

/**
 * Builds the write commands for this map and sends them in order through the write path, reporting
 * per-command progress to callback.
 */
fun HashMap<String, String>.sendUDPDataNew1(
    timeSource: Int? = null,
    callback: (CommandResult<String>) -> Unit
) {
    val buffers = getBuffers1(timeSource)
    buffers.iterate1(false, callback)
}

// Sends the queued commands one after another, removing each one once it has been answered
fun ArrayList<ByteArray>.iterate1(
    isRead: Boolean,
    callback: (CommandResult<String>) -> Unit
) {
    // With three commands, the Success callbacks report ONGOING with counts 3, 2 and 1, then
    // COMPLETED with 0 after the last removal. A Failure stops the chain and leaves the failed
    // command at index 0 of this list. An empty list reports COMPLETED with "" at once.
    if (size > 0) {
        // Each round emits InProgress here and again when the sender's own InProgress is
        // forwarded.
        callback(CommandResult.InProgress)
        if (isRead) {
            // The read path calls sendCommand directly, so its retries and sleeps block the
            // calling thread. Because isSingleCommand is false, the reply arrives later on a Timer
            // thread.
            SocketHelperCommon().sendCommand(false, this[0]) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }

                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }

                    is CommandResult.Success -> {
                        val data = result.data.decode().check(remove = true)
                        // The count is taken before removal, so it includes the command just
                        // answered.
                        callback(CommandResult.Success(data, size, SendingStatus.ONGOING))
                        if (size > 0)
                            removeAt(0)
                        if (size == 0) {
                            callback(CommandResult.Success(data, 0, SendingStatus.COMPLETED))
                        } else {
                            // Recurses from inside the callback, so the next command starts on
                            // whichever thread delivered this reply.
                            iterate1(isRead, callback)
                        }
                    }

                }
            }
        } else {
            // The write path sends each command once, with no retry, and the reply is read 1500 ms
            // later.
            SocketHelperCommon().sendCommandForWrite(this[0]) {
                when (it) {
                    is CommandResult.Failure -> {
                        callback(it)
                    }

                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }

                    is CommandResult.Success -> {
                        val data = it.data.decode().check(remove = true)
                        callback(CommandResult.Success(data, size, SendingStatus.ONGOING))
                        if (size > 0)
                            removeAt(0)
                        if (size == 0) {
                            callback(CommandResult.Success(data, 0, SendingStatus.COMPLETED))
                        } else {
                            iterate1(isRead, callback)
                        }
                    }
                }
            }
        }
    } else {
        callback(CommandResult.Success("", 0, SendingStatus.COMPLETED))
    }
}

/**
 * Turns the map into encoded commands. Keys are visited in the reverse of HashMap iteration order,
 * which the map itself does not define. The order of the when branches decides each key's command
 * group: the ProjectName key first, then keys containing AREA_PORT or AREA_IP, and then every
 * other key except Request under SendInformationTC.
 */
fun HashMap<String, String>.getBuffers1(timeSource: Int?): ArrayList<ByteArray> {
    val buffers = ArrayList<ByteArray>()
    // keys.reversed() copies the key set into a new list, so adding to buffers never touches the
    // map.
    for (key in keys.reversed()) {
        val sb = StringBuilder()
        when {
            key == Config.ProjectName.key -> buffers.add(
                sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                    .encode()
            )

            // replace removes every occurrence of the marker, so "XAREA_PORT" becomes "X". A key
            // that contains both markers falls into this branch, and only AREA_PORT is removed.
            key.contains("AREA_PORT") -> buffers.add(
                sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key.replace("AREA_PORT",""))
                    .append("=")
                    .append(this[key])
                    .encode()
            )

            key.contains("AREA_IP") -> buffers.add(
                sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key.replace("AREA_IP",""))
                    .append("=")
                    .append(this[key])
                    .encode()
            )

            // The Request key is skipped here so its commands can be placed after all the value
            // commands.
            key != Config.Request.key -> buffers.add(
                sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationTC.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                    .encode()
            )
        }

    }
    // The value sent is always 1, not the map's value for the Request key.
    if(keys.contains(Config.Request.key)) {
        buffers.add(
            StringBuilder()
                .append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.SendInformationProjectName.value)
                .append(Setting.Separator.value)
                .append(Config.Request.key)
                .append("=")
                .append(1)
                .encode()
        )
    }
    // Added for every map, so even an empty map with a null timeSource yields one command.
    buffers.add(
        StringBuilder()
            .append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.SendInformationTC.value)
            .append(Setting.Separator.value)
            .append(Config.Request.key)
            .append("=")
            .append(1)
            .encode()
    )

    // A map holding the ProjectName and Request keys, with timeSource 1, gives six commands in
    // this order: the project name, the project-name Request=1, the SendInformationTC Request=1,
    // TimeSource=1, the DeviceConfigTC Request=1 and the Restart command.
    if (timeSource != null) {
        buffers.add(
            StringBuilder()
                .append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.DeviceConfigTC.value)
                .append(Setting.Separator.value)
                .append(Config.TimeSource.key)
                .append("=")
                .append(timeSource)
                .encode()
        )
        buffers.add(
            StringBuilder()
                .append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.DeviceConfigTC.value)
                .append(Setting.Separator.value)
                .append(Config.Request.key)
                .append("=")
                .append(1)
                .encode()
        )
        // Restart carries no key or value, only the unlock code, the separator and the restart
        // value, and it is always last in the list.
        buffers.add(
            StringBuilder()
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.Restart.value)
                    .encode()
        )
    }

    return buffers
}
