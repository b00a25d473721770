package com.veltania.connect3.helper

import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.ErrorCode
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

class SocketHelperCommon {

    fun loadTimeSourceData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.DeviceConfigTC.value + Setting.Separator.value + Config.TimeSource.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(isQuery = true)
                        // The second to last character holds the time source flag
                        val timeSourceTmp = commandData.substring(commandData.length - 2, commandData.length - 1)
                        // "0" maps to DataCenterTime and "1" to GSMTime. Any other flag yields an
                        // empty name instead of a Failure.
                        val timeSource = if (timeSourceTmp == "0") TimeSource.DataCenterTime.sourceName else if (timeSourceTmp == "1") TimeSource.GSMTime.sourceName else ""

                        callback(CommandResult.Success(timeSource))
                    }
                }
            }
        }
    }

    fun loadProjectNameData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.SendInformationProjectName.value + Setting.Separator.value + Config.ProjectName.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(isQuery = true)
                        // The key check guards substringAfter, which would otherwise return the
                        // whole reply when there is no '='. Only text after the first '=' is kept.
                        val projectNameTmp = if (commandData.contains(Config.ProjectName.key)) commandData.substringAfter('=') else ""

                        callback(CommandResult.Success(projectNameTmp))
                    }
                }
            }
        }
    }

    fun loadDNONameData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.InfoTC.value + Setting.Separator.value + Config.DNOName.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(isQuery = true)

                        // Same parsing as the project name: text after the first '=', or empty
                        // when the key is absent.
                        val dnoNameTmp = if (commandData.contains(Config.DNOName.key)) commandData.substringAfter('=') else ""

                        callback(CommandResult.Success(dnoNameTmp))
                    }
                }
            }
        }
    }

    fun loadIpAddressData(callback: (CommandResult<String>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.DeviceConfigTC.value + Setting.Separator.value + Config.IpAddress.key + Setting.Query.value).encode()
        runBackground {
            sendCommand(true, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data.decode().check(isQuery = true)

                        // Same parsing as the project name: text after the first '=', or empty
                        // when the key is absent.
                        val ipAddressTmp = if (commandData.contains(Config.IpAddress.key)) commandData.substringAfter('=') else ""

                        callback(CommandResult.Success(ipAddressTmp))
                    }
                }
            }
        }
    }

    fun loadGPSData(callback: (CommandResult<Pair<String, String>>) -> Unit) {
        val command = (Setting.UnlockCode.value + Setting.Separator.value + Setting.GPSData.value + Setting.Separator.value + Config.GpsRequest.key + Setting.Query.value).encode()
        runBackground {
            // The reply is read 1500 ms after sending, on the timer thread, so this callback runs
            // there. The bytes are not decoded. Fields are read by fixed index and offset.
            sendCommand(false, command) { commandResult ->
                when (commandResult) {
                    is CommandResult.Failure -> callback(commandResult)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val commandData = commandResult.data

                        val latitude: String
                        val longitude: String

                        latitude = Helper.byteArrayToASCII(commandData, Config.Latitude.index, Config.Latitude.offset)
                        longitude = Helper.byteArrayToASCII(commandData, Config.Longitude.index, Config.Longitude.offset)

                        callback(CommandResult.Success(Pair(latitude, longitude)))
                    }
                }
            }
        }
    }

    /**
     * Runs on the calling thread and blocks, sleeping 1000 ms between attempts, so callers wrap it
     * in runBackground. InProgress is reported once, before the first attempt. After
     * Constant.MAX_TRIES failed attempts, one Failure is reported carrying the last exception
     * seen.
     */
    fun sendCommand(isSingleCommand: Boolean, command: ByteArray, callback: (CommandResult<ByteArray>) -> Unit) {
        callback(CommandResult.InProgress)
        var tries = 0
        var exceptionHelper: ExceptionHelper? = null

        while (tries < Constant.MAX_TRIES) {
            try {
                val serverAddr = InetAddress.getByName(Setting.DeviceIp.value)
                val port = Setting.DevicePort.value.makeInt()
                // The socket is created unbound so reuseAddress can be set before bind. It binds
                // to the device port locally, so each attempt needs that local port free.
                val socket = DatagramSocket(null)
                socket.reuseAddress = true
                socket.broadcast = true
                socket.soTimeout = timeout
                socket.bind(InetSocketAddress(port))
                socket.connect(InetAddress.getByName(Setting.DeviceIp.value), Setting.DevicePort.value.makeInt())

                val outPacket = DatagramPacket(command, 0, command.size, serverAddr, port)
                socket.send(outPacket)

                if (isSingleCommand) {
                    val data = ByteArray(receiveBytes)
                    val packet = DatagramPacket(data, 0, data.size)
                    socket.receive(packet)
                    // This is the whole receiveBytes buffer, not cut to packet.length. Bytes after
                    // the reply stay zero.
                    val value = packet.data
                    socket.close()
                    // The callback runs inside the try. If it throws, for example a substring
                    // index error while parsing, the error is caught as a ParsingException and the
                    // command is sent again instead of breaking out.
                    callback(CommandResult.Success(value))
                    break
                } else {
                    // Read the response after a delay instead of right away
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
                            } catch (e: java.net.SocketTimeoutException) {
                                exceptionHelper = ExceptionHelper.TimeoutException()
                            } catch (e: java.net.SocketException) {
                                exceptionHelper = ExceptionHelper.SocketException()
                            } catch (e: Exception) {
                                exceptionHelper = if (e is IndexOutOfBoundsException || e is ClassCastException) ExceptionHelper.ParsingException() else ExceptionHelper.UnknownException()
                            }
                        }
                    }, 1500)
                    break
                }
            } catch (e: java.net.SocketTimeoutException) {
                exceptionHelper = ExceptionHelper.TimeoutException()
            } catch (e: java.net.SocketException) {
                exceptionHelper = ExceptionHelper.SocketException()
            } catch (e: Exception) {
                exceptionHelper = if (e is IndexOutOfBoundsException || e is ClassCastException) ExceptionHelper.ParsingException() else ExceptionHelper.UnknownException()
            } finally {
                tries++
            }
            if (tries >= Constant.MAX_TRIES) {
                // If no exception was recorded, this falls back to MaxRetriesReachedException with
                // UNKNOWN_ERROR.
                callback(CommandResult.Failure(exceptionHelper
                    ?: ExceptionHelper.MaxRetriesReachedException(), exceptionHelper?.errorCode
                    ?: ErrorCode.UNKNOWN_ERROR))
                return
            }
            Thread.sleep(1000)
        }
    }

    /**
     * Makes a single attempt. The receive waits 1500 ms, then blocks for up to soTimeout.
     * Meanwhile the background thread polls every 100 ms until the timer task sets timerCompleted.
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

                            timerCompleted = true

                        } catch (e: Exception) {
                            // timerCompleted is set on both paths, so the polling loop always ends
                            // once the task has run.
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
                    Thread.sleep(100)
                }
            } catch (e: Exception) {
                exceptionHelper = handleException(e)
            }

            // Also true after a timer-side failure, because the timer writes the same variable.
            if (exceptionHelper != null) {
                callback(CommandResult.Failure(exceptionHelper ?: ExceptionHelper.MaxRetriesReachedException(), exceptionHelper?.errorCode
                    ?: ErrorCode.UNKNOWN_ERROR))
            }
        }
    }

    /**
     * Maps exceptions in the same order as sendCommand's catch blocks. Index and cast errors count
     * as parsing failures.
     */
    private fun handleException(e: Exception): ExceptionHelper {
        return when (e) {
            is java.net.SocketTimeoutException -> ExceptionHelper.TimeoutException()
            is java.net.SocketException -> ExceptionHelper.SocketException()
            is PortUnreachableException -> ExceptionHelper.PortUnreachableException()
            is IndexOutOfBoundsException, is ClassCastException -> ExceptionHelper.ParsingException()
            else -> ExceptionHelper.UnknownException()
        }
    }
}
