/*
 * Talks to the device over UDP. Each command is text made of the unlock code, a separator, a
 * command group, another separator and a key, followed by either a query marker or "=value", then
 * encoded to bytes. Reads go through sendCommandForRead, which receives in the calling thread, or
 * sendCommandForReadWithTimer, which receives on a Timer 1500 ms later while the caller polls.
 * Writes go through sendCommandForWrite inside runBackground. Batches are lists of buffers that
 * iterate and iterateWrite send one at a time, removing each head after a reply and recursing.
 * Replies are parsed into MasterModel fields, SessionManager values or the file-level arrays
 * feedersvalue and sensorFuseRatingValue, which later parsing reads back.
 */
package com.veltania.connect3.helper

import android.text.TextUtils
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataMonitoring
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.CircuitNumber
import com.veltania.connect3.model.CommonData
import com.veltania.connect3.model.CommsTechnologyType
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.Data
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FeederData
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.MCUIdentification
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.Measurement
import com.veltania.connect3.model.PeriodTime
import com.veltania.connect3.model.Phase
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.model.SensorTypeAndFuseRatingCode
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.TableValue
import com.veltania.connect3.model.TestStatus
import com.veltania.connect3.model.TimeSource
import com.veltania.connect3.model.commsTechnology
import com.veltania.connect3.model.fuseRatingCode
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
 * Groups the single-query device reads in its companion object, so they are called on the class
 * itself. Each one builds one command and sends it with sendCommandForRead (loadGPSData uses the
 * timer variant). Failure and InProgress are forwarded unchanged, and only a Success reply is
 * parsed.
 */
class SocketHelper(
    private val maxRetries: Int = 3,
    private val retryDelayMs: Long = 1000L,
) {
    companion object {
        /**
         * Sends Request=1 in the SendInstallationType group and works out the board type and a
         * "hardware version,installation type" title from the reply bytes.
         */
        fun identifyMCU(
            callback: (CommandResult<Triple<DeviceType, String, String>>) -> Unit,
        ) {
            val commandIdentifyMCU =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.SendInstallationType.value}${Setting.Separator.value}${Config.Request.key}=1"

            sendCommandForRead(commandIdentifyMCU.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> callback(result)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val response = result.data
                        // identifyMCUHWVersionPair reads its fields from the raw byte array at
                        // fixed Config offsets; the decoded and checked text is passed only as its
                        // rawData argument.
                        val checked = response.decode().check(remove = true)
                        val hwVersion =
                            identifyMCUHWVersionPair(checked, response)
                        // Falls back to the 318 board when the hardware version is not recognised
                        val mcuType = hwVersion.first ?: DeviceType.MCU_318
                        // The callback gets a Success even when the version was not recognised, so
                        // a non-empty message is the only sign that the MCU_318 fallback was used.
                        val errorMessage =
                            if (hwVersion.first == null) "Unable to detect the MCU hardware version" else ""
                        // The title is "version,type", or just "," when parsing threw. For
                        // example, version text 12 and an installation field of 03 give "12,3",
                        // because the type goes through Integer.parseInt and loses its leading
                        // zero.
                        val hwVersionTitle = hwVersion.second
                        callback(CommandResult.Success(Triple(mcuType, errorMessage, hwVersionTitle)))
                    }
                }
            }
        }

        /**
         * Queries the time-source setting in the DeviceConfigTC group and turns the single digit
         * in the reply into a source name.
         */
        fun loadTimeSourceData(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.DeviceConfigTC.value}${Setting.Separator.value}${Config.TimeSource.key}${Setting.Query.value}"
            sendCommandForRead(command.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        // The digit position is counted on the text after check(remove = true). If
                        // that text is shorter than two characters, substring throws inside this
                        // callback and no result is delivered.
                        val title = response.decode().check(remove = true)
                        // The value digit is the second-to-last character of the reply
                        val value = title.substring(startIndex = title.length - 2, endIndex = title.length - 1)
                        // Only "0" and "1" map to a source name; any other digit still arrives as
                        // a Success carrying an empty name.
                        val timeSourceName = when (value) {
                            "0" -> TimeSource.DataCenterTime.sourceName
                            "1" -> TimeSource.GSMTime.sourceName
                            else -> ""
                        }

                        callback(CommandResult.Success(timeSourceName))
                    }
                }
            }
        }

        /**
         * Queries the project name. The reply counts only if it contains the ProjectName key, and
         * the name is everything after the first '='. For example, a reply ending in "=North Yard"
         * gives "North Yard".
         */
        fun loadProjectNameData(callback: (CommandResult<String>) -> Unit) {
            val projectNameCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.SendInformationProjectName.value}${Setting.Separator.value}${Config.ProjectName.key}${Setting.Query.value}"
            sendCommandForRead(projectNameCommand.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val title = response.decode().check(remove = true)
                        val projectName =
                            if (title.contains(Config.ProjectName.key)) title.substringAfter(
                                delimiter = '='
                            ) else ""

                        callback(CommandResult.Success(projectName))
                    }
                }
            }
        }

        /**
         * Uses the same query-and-split pattern as loadProjectNameData, but in the InfoTC group. A
         * reply without the DNOName key yields an empty name as a Success, not a Failure.
         */
        fun loadDNONameData(callback: (CommandResult<String>) -> Unit) {
            val dnoCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${Config.DNOName.key}${Setting.Query.value}"
            sendCommandForRead(dnoCommand.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val title = response.decode().check(remove = true)
                        val dnoName =
                            if (title.contains(Config.DNOName.key)) title.substringAfter(
                                delimiter = '='
                            ) else ""
                        callback(CommandResult.Success(dnoName))
                    }
                }
            }
        }

        /**
         * Reads the device IP setting. Only a reply that contains the IpAddress key gives a value,
         * namely the text after its first '='.
         */
        fun loadIpAddressData(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.DeviceConfigTC.value}${Setting.Separator.value}${Config.IpAddress.key}${Setting.Query.value}"
            sendCommandForRead(command.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = response.decode().check(remove = true)
                        val ipAddress =
                            if (value.contains(Config.IpAddress.key)) value.substringAfter('=') else ""
                        callback(CommandResult.Success(ipAddress))
                    }
                }
            }
        }

        /**
         * Uses the timer-based read, then takes latitude and longitude straight from the undecoded
         * reply bytes at their Config index and length. The reply text is therefore never checked
         * for the GpsRequest key.
         */
        fun loadGPSData(callback: (CommandResult<Pair<String, String>>) -> Unit) {
            val gpsDataCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.GPSData.value}${Setting.Separator.value}${Config.GpsRequest.key}${Setting.Query.value}"
            sendCommandForReadWithTimer(gpsDataCommand.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val latitude =
                            Helper.byteArrayToASCII(response, Config.Latitude.index, Config.Latitude.offset)
                        val longitude =
                            Helper.byteArrayToASCII(response, Config.Longitude.index, Config.Longitude.offset)
                        callback(CommandResult.Success(Pair(latitude, longitude)))
                    }
                }
            }
        }

        fun loadAdminAdvanceConfigData(
            requestCode: String,
            callback: (CommandResult<String>) -> Unit,
        ) {
            // The caller supplies requestCode with its own point and query marker. The point number
            // is read from the text after the first space; a command without one has no point.
            val queryCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}$requestCode"
            sendCommandForRead(queryCommand.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val title = response.decode().check(remove = true)
                        // The reply must echo the requested point (the part between the first space and '?')
                        if (title.isNotEmpty() && (title.contains(requestCode.split(" ").getOrNull(1)?.split("?")?.get(0).check()) || title.contains("Invalid Point Number")))
                            // For a requestCode of "ABC 12?", the split gives "12". Any non-empty
                            // reply containing 12, or the device's Invalid Point Number text, is
                            // passed on as Success; every other reply becomes a NoDataFetch
                            // Failure.
                            callback(CommandResult.Success(title))
                        else
                            callback(CommandResult.Failure(code = ExceptionHelper.NoDataFetch()))
                    }
                }
            }
        }

        /**
         * Reads the comms status flag from the InfoTC group and reports it as the Weak or Strong
         * key of TestStatus.
         */
        fun loadCommsStatusData(callback: (CommandResult<String>) -> Unit) {
            val commandTestStatus =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${Config.CommsStatus.key}${Setting.Query.value}"
            sendCommandForRead(commandTestStatus.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = response.decode().check(remove = true)
                        // The key check separates a normal reply from an error reply. An Invalid
                        // Point Number reply becomes a final Failure (third argument true); any
                        // other reply without the key becomes a Success with an empty value.
                        if (value.contains(Config.CommsStatus.key)) {
                            // The second-to-last character holds the flag: "0" maps to Weak, "1"
                            // to Strong, and anything else to an empty string.
                            val testStatus = value.substring(startIndex = value.length - 2, endIndex = value.length - 1)
                            val strongWeakValue = when (testStatus) {
                                "0" -> TestStatus.Weak.key
                                "1" -> TestStatus.Strong.key
                                else -> ""
                            }
                            callback(CommandResult.Success(strongWeakValue))
                        } else if (value.contains("Invalid Point Number")) {
                            callback(
                                CommandResult.Failure(
                                    ExceptionHelper.InvalidPointNumber(),
                                    ErrorCode.INVALID_POINT_NUMBER,
                                    true,
                                    ""
                                )
                            )
                        } else callback(CommandResult.Success(""))
                    }
                }
            }
        }

        /**
         * Reads the SD card test flag with the same digit mapping and the same Invalid Point
         * Number handling as loadCommsStatusData.
         */
        fun loadSDCardData(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${Config.SDCardTest.key}${Setting.Query.value}"
            sendCommandForRead(command.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = response.decode().check(remove = true)
                        if (value.contains(Config.SDCardTest.key)) {
                            val sdCardValue = value.substring(startIndex = value.length - 2, endIndex = value.length - 1)
                            val strongWeakValue = when (sdCardValue) {
                                "0" -> TestStatus.Weak.key
                                "1" -> TestStatus.Strong.key
                                else -> ""
                            }
                            callback(CommandResult.Success(strongWeakValue))
                        } else if (value.contains("Invalid Point Number")) {
                            callback(
                                CommandResult.Failure(
                                    ExceptionHelper.InvalidPointNumber(),
                                    ErrorCode.INVALID_POINT_NUMBER,
                                    true,
                                    ""
                                )
                            )
                        } else callback(CommandResult.Success(""))
                    }
                }
            }
        }

        /**
         * Reads the comms technology code from the CommsTC group. Digits 7, 8 and 9 map to
         * LTECATM1, NBIoT and GPRS; any other digit gives an empty type.
         */
        fun getCommsTechnology(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.CommsTC.value}${Setting.Separator.value}${Config.CommsTechnology.key}${Setting.Query.value}"
            sendCommandForRead(command.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = response.decode().check(remove = true)
                        if (value.contains(Config.CommsTechnology.key)) {
                            val commsTechnologyValue = value.substring(
                                startIndex = value.length - 2,
                                endIndex = value.length - 1
                            )
                            val commsTechType = when (commsTechnologyValue) {
                                "7" -> CommsTechnologyType.LTECATM1.type
                                "8" -> CommsTechnologyType.NBIoT.type
                                "9" -> CommsTechnologyType.GPRS.type
                                else -> ""
                            }
                            callback(CommandResult.Success(commsTechType))
                        } else if (value.contains("Invalid Point Number")) {
                            callback(
                                CommandResult.Failure(
                                    ExceptionHelper.InvalidPointNumber(),
                                    ErrorCode.INVALID_POINT_NUMBER,
                                    true,
                                    ""
                                )
                            )
                        } else callback(CommandResult.Success(""))
                    }
                }
            }
        }

        /**
         * Sends the bare InformationTC query and lets extractICDVersion store the version on
         * master. The callback gets an empty Success only to signal completion, even when no
         * version was stored.
         */
        fun fetchICDVersion(
            master: MasterModel,
            callback: (CommandResult<String>) -> Unit,
        ) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InformationTC.value}"
            sendCommandForRead(command.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        // The full decoded text is passed without check(), and extractICDVersion
                        // slices it at fixed CommonData positions counted from the start of the
                        // packet.
                        val title = response.decode()
                        master.extractICDVersion(title)
                        callback(CommandResult.Success(""))
                    }
                }
            }
        }


        /**
         * Reads the factory hardware identity. substringAfter('=') returns the whole text when
         * there is no '=', so a reply without one comes back unchanged as the value.
         */
        fun getFactoryHardwareIdentity(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${MCUIdentification.FACTORY_HARDWARE_IDENTITY.key}${Setting.Query.value}"
            sendCommandForRead(command.encode()) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        var title = response.decode().check(remove = true)
                        title = title.substringAfter('=')
                        callback(CommandResult.Success(title))
                    }
                }
            }
        }

        /**
         * Reads the factory MCU role in the same way as getFactoryHardwareIdentity, including
         * returning the whole reply when it has no '='.
         */
        fun getFactoryMCURole(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${MCUIdentification.FACTORY_MCU_ROLE.key}${Setting.Query.value}"
            sendCommandForRead(command.encode()){ result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        var title = response.decode().check(remove = true)
                        title = title.substringAfter('=')
                        callback(CommandResult.Success(title))
                    }
                }
            }
        }
    }

}

/**
 * A file-wide tally incremented by SetFeederValue and setFuseRatingValueMCU for each recognised
 * reply line. The local count inside sendCommandForRead shadows it and leaves it unchanged.
 */
var count = 0
/**
 * The receive timeout in milliseconds, set as soTimeout on every socket opened in this file.
 */
val timeout: Int = BuildConfig.TIMEOUT
val interval: Int = BuildConfig.INTERVAL
val intervalAdmin: Int = BuildConfig.INTERVAL_ADMIN
/**
 * The receive buffer size. Each reply is read into a fresh array of this length, and callers get
 * the whole array, including any unused tail after the packet.
 */
val receiveBytes: Int = BuildConfig.BYTES
/**
 * Holds six pairs, one per feeder: the even slot comes from the ManifoldN reply and the odd slot
 * from FeederActiveN. Parsing reads feeder n's pair at 2n and 2n+1, so the all-zero start yields
 * the ZeroZero type until replies arrive.
 */
var feedersvalue = arrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
/**
 * Holds eighteen slots, three per feeder in feeder order, so feeder n sensor m sits at
 * (n-1)*3+m-1. The value -1 means nothing has been read yet, and setCheckFuseRating shows it as
 * UNKNOWN.
 */
var sensorFuseRatingValue =
    arrayOf(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1)
/**
 * Collects the errors of one send. Each send function clears it before starting, and only its
 * first entry is used for the final error message.
 */
var listOfErrors = ArrayList<ExceptionHelper>()
var isSSENRN = false
/**
 * Counts failed whole-batch sends in sendDataToMCU. It is kept at file level so that the recursive
 * resends share one count.
 */
var sendAttempt = 0

/**
 * Forwards every result of startReceivingForUDP, only rewrapping Success. The MasterModel it
 * carries is this same receiver, filled in place by initialize.
 */
fun MasterModel.loadUDPDataOldTry(
    requestCode: String = Setting.InformationTC.value,
    forSensorConfig: Boolean,
    callback: (CommandResult<MasterModel>) -> Unit
) {
    this.startReceivingForUDP(requestCode, forSensorConfig) {
        when (it) {
            is CommandResult.Failure -> callback(it)
            is CommandResult.InProgress -> callback(it)
            is CommandResult.Success -> callback(CommandResult.Success(it.data))
        }
    }
}

/**
 * Sends the reset command and then the restart command through the read iterator. The restart goes
 * out only after the reset has received a reply.
 */
fun sendResetDataForMCU(callback: (CommandResult<String>) -> Unit) {
    getResetDataForMCU().iterate(
        isRead = true,
        callback = callback
    )
}

/**
 * Builds the full write batch from this map and sends it with iterateWrite. A non-null timeSource
 * appends a time-source write, its commit and a restart to the end of the batch.
 */
fun HashMap<String, String?>.sendUDPDataNew(timeSource: Int? = null, callback: (CommandResult<String>) -> Unit) {
    this.getBuffers(timeSource).iterateWrite(callback)
}

/**
 * Queries every sensor-type code for the connected board, one reply at a time. Each reply reaches
 * the callback as an ONGOING Success carrying the batch size before removal.
 */
fun loadSensorType(callback: (CommandResult<String>) -> Unit) {
    getfeederbuffers().iterate(
        isRead = true,
        callback = callback
    )
}

/**
 * Queries the fuse-rating codes for the connected board with the same one-at-a-time read
 * iteration.
 */
fun loadFuseRating(callback: (CommandResult<String>) -> Unit) {
    getFuseRatingBuffers().iterate(
        isRead = true,
        callback = callback
    )
}

/**
 * Uses the listener form of iterate. It reports STARTED with the batch size, then COMPLETED with
 * the size before each removal, and finally a call with 0 and true once the list is empty.
 */
fun loadCommsTechnologyType(listener: (Int, SendingStatus, Boolean, String) -> Unit) {
    getTechnologyBuffers().iterate(
        listener = listener
    )
}

/**
 * Reads the fuse ratings for one feeder channel. Which codes are sent depends on channelIndex and
 * isHardReset, as chosen in getSensorFuseRatingBuffers.
 */
fun loadSensorFuseRating(channelIndex: Int, isHardReset: Boolean = false, callback: (CommandResult<String>) -> Unit) {
    getSensorFuseRatingBuffers(channelIndex, isHardReset).iterate(
        isRead = true,
        callback = callback
    )
}

/**
 * Reads every advanced-measurement Data entry in enum order, one reply per buffer.
 */
fun loadData(callback: (CommandResult<String>) -> Unit) {
    getdatabuffers().iterate(
        isRead = true,
        callback = callback
    )
}

/**
 * On any Failure passed up by iterateWrite, it waits one second and rebuilds and resends the whole
 * batch until sendAttempt reaches Constant.MAX_TRIES; then the last Failure is forwarded. Success
 * and InProgress pass straight through.
 */
fun sendDataToMCU(hashMap: HashMap<String, String?>, source: Int?, callback: (CommandResult<String>) -> Unit)
{
    hashMap.sendUDPDataNew(source, onResponse@{ commandResult ->
        when (commandResult) {
            is CommandResult.Failure -> {
                sendAttempt += 1
                if (sendAttempt < Constant.MAX_TRIES) {
                    Thread.sleep(1000)
                    // The resend calls getBuffers again, so commands already acknowledged in the
                    // failed run are sent a second time.
                    sendDataToMCU(hashMap, source, callback)
                } else {
                    callback(commandResult)
                }
            }
            is CommandResult.Success -> callback(commandResult)
            is CommandResult.InProgress -> callback(commandResult)
        }
    })

}

/**
 * Writes each password entry and then commits and restarts the device, sending the commands one by
 * one with iterateWrite.
 */
fun HashMap<String, String>.sendPasswordUDPData(
    callback: (CommandResult<String>) -> Unit
) {
    this.getPasswordBuffers().iterateWrite(callback)
}

/**
 * Turns a map of setting keys and values into an ordered list of write commands. Each key is
 * routed to its command group by tags in the key, then the per-group commits and the optional
 * time-source commands follow.
 */
fun HashMap<String, String?>.getBuffers(timeSource: Int?): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command: StringBuilder
    // Keys are walked in the reverse of the map's iteration order. HashMap defines no order, so
    // the relative order of the value writes is not fixed; only the commits that follow are.
    this.keys.reversed().forEach { key ->
        command = StringBuilder()
        // Branches are tried in order and the first match wins. A key that contains regionDepot or
        // installationType and matches no earlier branch adds no command; such keys act only as
        // markers checked after the loop.
        when {
            key == Config.ProjectName.key -> {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                list.add(command.encode())
            }
            // The AREA_PORT tag is removed from the key before sending. For example, a map key of
            // XAREA_PORT is sent as X=value in the project-name group.
            key.contains("AREA_PORT") -> {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key.replace("AREA_PORT", ""))
                    .append("=")
                    .append(this[key])
                list.add(command.encode())
            }
            key.contains("AREA_IP") -> {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key.replace("AREA_IP", ""))
                    .append("=")
                    .append(this[key])
                list.add(command.encode())
            }
            // Any key containing _318 is sent under the CSFeederDataNaming.F5_3 key, whatever the
            // rest of the key says.
            key.contains("_318") -> {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(CSFeederDataNaming.F5_3.key)
                    .append("=")
                    .append(this[key])
                list.add(command.encode())
            }
            // The installation type is written only to an MCU_106. On other boards this branch is
            // skipped and the key falls through to the later checks.
            key == Config.InstallationType.key && GridKeyApp.connectedDevice == DeviceType.MCU_106 -> {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInstallationType.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                list.add(command.encode())
            }
            !key.contains("regionDepot") && !key.contains("installationType") -> {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationTC.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                list.add(command.encode())
            }
        }
    }
    // The regionDepot marker adds one Request=1 commit for the project-name group after all the
    // value writes.
    if (this.keys.contains(Config.Request.key + "_regionDepot")) {
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.SendInformationProjectName.value)
            .append(Setting.Separator.value)
            .append(Config.Request.key)
            .append("=1")
        list.add(command.encode())
    }
    // The installation-type marker adds a Request=1 commit in the SendInstallationType group,
    // again only for an MCU_106.
    if (this.keys.contains(Config.RequestInstallationType.key + "_installationType") && GridKeyApp.connectedDevice == DeviceType.MCU_106) {
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.SendInstallationType.value)
            .append(Setting.Separator.value)
            .append(Config.Request.key)
            .append("=1")
        list.add(command.encode())
    }
    // A Request=1 for the SendInformationTC group is always appended, so even an empty map yields
    // one command.
    command = StringBuilder()
    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
        .append(Setting.SendInformationTC.value)
        .append(Setting.Separator.value)
        .append(Config.Request.key)
        .append("=1")
    list.add(command.encode())

    // With a time source, the batch ends with the time-source write, its DeviceConfigTC commit and
    // a restart, in that order.
    if(timeSource!= null) {
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.DeviceConfigTC.value)
            .append(Setting.Separator.value)
            .append(Config.TimeSource.key)
            .append("=")
            .append(timeSource.toString())
        list.add(command.encode())

        command = StringBuilder()
        command
            .append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.DeviceConfigTC.value)
            .append(Setting.Separator.value)
            .append(Config.Request.key)
            .append("=1")
        list.add(command.encode())

        command = StringBuilder()
        command
            .append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.Restart.value)
        list.add(command.encode())
    }
    return list
}

/**
 * Writes every entry in the DeviceConfigTC group, then adds one commit and a restart. An empty map
 * still produces those two commands.
 */
private fun HashMap<String, String>.getPasswordBuffers(): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command: StringBuilder
    this.keys.forEach { key ->
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.DeviceConfigTC.value)
            .append(Setting.Separator.value)
            .append(key)
            .append("=")
            .append(this[key])
        list.add(command.encode())
    }
    command = StringBuilder()
    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
        .append(Setting.DeviceConfigTC.value)
        .append(Setting.Separator.value)
        .append(Config.Request.key)
        .append("=1")
    list.add(command.encode())
    command = StringBuilder()
    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
        .append(Setting.Restart.value)
    list.add(command.encode())
    return list
}

/**
 * Builds the two-command sequence of reset followed by restart.
 */
private fun getResetDataForMCU(): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command = StringBuilder()

    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
    command.append(Setting.Reset.value)
    list.add(command.encode())

    command = StringBuilder()
    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
    command.append(Setting.Restart.value)
    list.add(command.encode())

    return list
}

/**
 * Builds one AdvaceMeasurementTC query per Data entry, in enum order.
 */
private fun getdatabuffers(): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command: StringBuilder
    Data.values().forEach {
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.AdvaceMeasurementTC.value)
            .append(Setting.Separator.value)
            .append(it.value)
            .append(Setting.Query.value)
        list.add(command.encode())
    }
    return list
}

/**
 * An MCU_318 gets every SensorTypeCode; any other board gets the subset from
 * getSensorTypeCodeFor106.
 */
private fun getfeederbuffers(): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command: StringBuilder
    (if (GridKeyApp.connectedDevice == DeviceType.MCU_318) {
        SensorTypeCode.entries
    } else {
        SensorTypeCode.getSensorTypeCodeFor106()
    }).forEach { code ->
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.SendInformationTC.value)
            .append(Setting.Separator.value)
            .append(code.value)
            .append(Setting.Query.value)
        list.add(command.encode())
    }
    return list
}

/**
 * Gives the expected batch length for progress. It returns the combined sensor-type and
 * fuse-rating count when a newly created MasterModel reports ICD 010 or later, and the sensor-type
 * count otherwise.
 */
fun getFeederBuffersListSize() = if (MasterModel().isAboveOrEqualICD010()) {
    SensorTypeAndFuseRatingCode.getSensorTypeAndFuseRatingCodeSize()
} else {
    SensorTypeCode.getSensorTypeCodeSize()
}

fun getFuseRatingBuffersListSize() = SensorTypeAndFuseRatingCode.getSensorTypeAndFuseRatingCodeSize()

/**
 * Builds a single CommsTC query for the comms technology code.
 */
private fun getTechnologyBuffers(): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command: StringBuilder
    command = StringBuilder()
    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
        .append(Setting.CommsTC.value)
        .append(Setting.Separator.value)
        .append(commsTechnology.CommsTechnology.value)
        .append(Setting.Query.value)
    list.add(command.encode())
    return list
}

/**
 * An MCU_318 gets every fuseRatingCode; any other board gets the subset from
 * getFuseRatingCommandsFor106.
 */
private fun getFuseRatingBuffers(): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    var command: StringBuilder
    (if (GridKeyApp.connectedDevice == DeviceType.MCU_318) {
        fuseRatingCode.entries
    } else {
        fuseRatingCode.getFuseRatingCommandsFor106()
    }).forEach { code ->
        command = StringBuilder()
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.FuseRating.value)
            .append(Setting.Separator.value)
            .append(code.value)
            .append(Setting.Query.value)
        list.add(command.encode())
    }
    return list
}

/**
 * Channel c uses the three FuseRatingData codes at (c-1)*3 to (c-1)*3+2, and the first of the
 * three is sent only on a hard reset. For example, channel 2 sends codes 4 and 5, plus code 3 when
 * isHardReset is true.
 */
private fun getSensorFuseRatingBuffers(channelIndex: Int, isHardReset: Boolean = false): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    val fuseRatingCodes = FuseRatingData.values()
    when (channelIndex) {
        1 -> {
            if (isHardReset) {
                list.add(getFuseRatingCommand(fuseRatingCodes[0].value).encode())
            }
            list.add(getFuseRatingCommand(fuseRatingCodes[1].value).encode())
            list.add(getFuseRatingCommand(fuseRatingCodes[2].value).encode())
        }
        2 -> {
            if (isHardReset) {
                list.add(getFuseRatingCommand(fuseRatingCodes[3].value).encode())
            }
            list.add(getFuseRatingCommand(fuseRatingCodes[4].value).encode())
            list.add(getFuseRatingCommand(fuseRatingCodes[5].value).encode())
        }
        3 -> {
            if (isHardReset) {
                list.add(getFuseRatingCommand(fuseRatingCodes[6].value).encode())
            }
            list.add(getFuseRatingCommand(fuseRatingCodes[7].value).encode())
            list.add(getFuseRatingCommand(fuseRatingCodes[8].value).encode())
        }
        4 -> {
            if (isHardReset) {
                list.add(getFuseRatingCommand(fuseRatingCodes[9].value).encode())
            }
            list.add(getFuseRatingCommand(fuseRatingCodes[10].value).encode())
            list.add(getFuseRatingCommand(fuseRatingCodes[11].value).encode())
        }
        5 -> {
            if (isHardReset) {
                list.add(getFuseRatingCommand(fuseRatingCodes[12].value).encode())
            }
            list.add(getFuseRatingCommand(fuseRatingCodes[13].value).encode())
            list.add(getFuseRatingCommand(fuseRatingCodes[14].value).encode())
        }
        else -> {
            if (isHardReset) {
                list.add(getFuseRatingCommand(fuseRatingCodes[15].value).encode())
            }
            list.add(getFuseRatingCommand(fuseRatingCodes[16].value).encode())
            list.add(getFuseRatingCommand(fuseRatingCodes[17].value).encode())
        }
    }
    return list
}

/**
 * Returns an unencoded FuseRating query for one code, which callers encode themselves.
 */
fun getFuseRatingCommand(code: String): StringBuilder {
    val command = StringBuilder()
    command.append(Setting.UnlockCode.value)
        .append(Setting.Separator.value)
        .append(Setting.FuseRating.value)
        .append(Setting.Separator.value)
        .append(code)
        .append(Setting.Query.value)
    return command
}

/**
 * Fills this model in place from one reply. The shared status fields are read for every request
 * code; InformationTC replies add configuration and feeders, and MeasurementTC replies add the
 * measurement tables. The same model is returned.
 */
fun MasterModel.initialize(
    rawData: String,
    byteData: ByteArray,
    requestCode: String,
    forSensorConfig: Boolean
): MasterModel {
    // The header is the first START.index + START.offset characters, and the body starts at
    // START.index. Offsets applied to receiver therefore count from the body, while offsets
    // applied to rawData count from the start of the packet.
    val lengthKLV = if (rawData.length > CommonData.START.index + CommonData.START.offset) {
        rawData.substring(0, CommonData.START.index + CommonData.START.offset)
    } else ""
    val receiver = if (rawData.length > CommonData.START.index) {
        rawData.substring(CommonData.START.index, rawData.length)
    } else ""

    if (!isKLVValid(lengthKLV)) {
        return this
    }

    // Each field is set only when the text is longer than its end position, so a short reply
    // leaves the previous value in place instead of clearing it.
    if (rawData.length > CommonData.DNOName.index) {
        this.dnoName = rawData.parseInfo(
            CommonData.DNOName.index,
            CommonData.DNOName.index+CommonData.DNOName.offset
        )
    }

    if (receiver.length > CommonData.UpTime.index+CommonData.UpTime.offset) {
        this.upTime = receiver.parseInfo(
            CommonData.UpTime.index,
            CommonData.UpTime.index+CommonData.UpTime.offset
        )
    }

    if (receiver.length > CommonData.SignalTitle.index+CommonData.SignalTitle.offset) {
        this.signal.title = receiver.parseInfo(
            CommonData.SignalTitle.index,
            CommonData.SignalTitle.index+CommonData.SignalTitle.offset
        )
    }

    // The signal quality text is converted with makeInt before being stored as the signal level.
    if (rawData.length > CommonData.SignalQuality.index+CommonData.SignalQuality.offset) {
        this.signal.level = rawData.parseInfo(
            CommonData.SignalQuality.index,
            CommonData.SignalQuality.index+CommonData.SignalQuality.offset
        ).makeInt()
    }

    if (receiver.length > CommonData.SoftIDN.index+CommonData.SoftIDN.offset) {
        this.softIDN = receiver.parseInfo(
            CommonData.SoftIDN.index,
            CommonData.SoftIDN.index+CommonData.SoftIDN.offset
        )
    }

    if (receiver.length > CommonData.SoftREV.index+CommonData.SoftREV.offset) {
        this.softRev = receiver.parseInfo(
            CommonData.SoftREV.index,
            CommonData.SoftREV.index+CommonData.SoftREV.offset
        )
    }

    if (rawData.length > CommonData.GSMStatus.index+CommonData.GSMStatus.offset) {
        this.unitStatus.gsmStatus = rawData.parseInfo(
            CommonData.GSMStatus.index,
            CommonData.GSMStatus.index+CommonData.GSMStatus.offset
        )
    }

    if (rawData.length > CommonData.DCCommStatus.index+CommonData.DCCommStatus.offset) {
        this.unitStatus.dcStatus = rawData.parseInfo(
            CommonData.DCCommStatus.index,
            CommonData.DCCommStatus.index+CommonData.DCCommStatus.offset
        )
    }

    if (rawData.length > CommonData.LedCode.index+CommonData.LedCode.offset) {
        this.unitStatus.ledStatus = rawData.parseInfo(
            CommonData.LedCode.index,
            CommonData.LedCode.index+CommonData.LedCode.offset
        )
    }

    // The ICD version is taken only while it is still empty, so the first reply that carries it
    // fixes it for this model.
    if ((rawData.length > CommonData.ICDVersion.index + CommonData.ICDVersion.offset) && (this.icdVersion == "")) {
        this.ICDVersion = rawData.parseInfo(CommonData.ICDVersion.index, CommonData.ICDVersion.index + CommonData.ICDVersion.offset)
    }

    if (requestCode == Setting.InformationTC.value) {
        // setSystemConfig runs here, so the status fields parsed above are copied into
        // SessionManager before the configuration fields are read.
        this.setSystemConfig()

        // The length check uses the body text, but the bytes are read from the whole packet at the
        // Config index.
        if (receiver.length > Config.SubAssertName.index+Config.SubAssertName.offset) {
            this.subAssertName = Helper.byteArrayToASCII(
                byteData,
                Config.SubAssertName.index,
                Config.SubAssertName.offset
            )
        }

        // A blank name is replaced by the app's "none" string, so the field is never left empty
        // after this block.
        if (this.subAssertName.trim().isEmpty()) {
            this.subAssertName = GridKeyApp.appContext.getString(R.string.none)
        }

        if (receiver.length > Config.SubDesc.index+Config.SubDesc.offset) {
            this.subDesc = Helper.byteArrayToASCII(
                byteData,
                Config.SubDesc.index,
                Config.SubDesc.offset
            )
        }

        if (this.subDesc.trim().isEmpty()) {
            this.subDesc = GridKeyApp.appContext.getString(R.string.none)
        }

        // The value is read as an integer and left-padded with zeros to four digits; for example,
        // 315 becomes 0315.
        if (receiver.length > Config.TransformerRating.index+Config.TransformerRating.offset) {
            this.transformerRating = Helper.byteArrayToInt(
                byteData,
                Config.TransformerRating.index,
                Config.TransformerRating.offset
            ).toString()
                .padStart(4, '0')
        }

        var reportingPeriodLowByte: Int = 0
        var reportingPeriodHighByte: Int = 0
        // The reporting period is two characters, low byte first; a missing or short field leaves
        // both bytes at 0.
        if (rawData.length > Config.ReportingPeriod.index+Config.ReportingPeriod.offset) {
            val reportingPeriod = Helper.byteArrayToASCII(
                byteData,
                Config.ReportingPeriod.index,
                Config.ReportingPeriod.offset
            )
            reportingPeriodLowByte = if (reportingPeriod.isNotEmpty()) reportingPeriod.codePointAt(0) else 0
            reportingPeriodHighByte =
                if (reportingPeriod.length > 1) reportingPeriod.codePointAt(1) else 0
        }

        // For example, a low byte of 32 and a high byte of 1 give 1*256+32 = 288 minutes. When the
        // high byte is 0, only the low byte is used.
        val reportingPeriodDecide = if (reportingPeriodHighByte != 0) {
            (reportingPeriodHighByte * 256) + reportingPeriodLowByte
        } else {
            reportingPeriodLowByte
        }
        val minReportingPeriod = 1
        val maxReportingPeriod = 1440
        // Values outside 1 to 1440 minutes, including the 0 from a missing field, fall back to the
        // period saved in SessionManager.
        val reportingPeriod = if (reportingPeriodDecide in minReportingPeriod..maxReportingPeriod) reportingPeriodDecide else SessionManager.reportingPeriod
        val times = PeriodTime.values()
        // Periods under 60 minutes must match a "Minutes" entry exactly. Longer periods are
        // divided by 60 with integer division, so 288 becomes 4 and matches the "Hour" entry of 4.
        // If nothing matches, period keeps its old value.
        for (time in times) {
            if (reportingPeriod < 60) {
                if ((time.value == reportingPeriod) && (time.unit == "Minutes")) {
                    this.period = time.time
                    break
                }
            } else {
                val value = reportingPeriod / 60
                if ((time.value == value) && (time.unit == "Hour")) {
                    this.period = time.time
                    break
                }
            }
        }
        if (this.isCableSmart()) {
            val common = FeederData.values()
            // For sensor configuration, each of common[0] to common[5] is repeated three times to
            // line up with the eighteen per-sensor naming, monitoring, circuit and phase entries.
            // Otherwise the main-feeder lists are used, one entry per feeder.
            val data = if (forSensorConfig) {
                arrayOf<FeederData>(common[0], common[0], common[0], common[1], common[1], common[1],
                        common[2], common[2], common[2], common[3], common[3], common[3],
                        common[4], common[4], common[4], common[5], common[5], common[5]
                )
            } else {
                common
            }
            val naming = if (forSensorConfig) {
                CSFeederDataNaming.values()
            } else {
                CSFeederDataNaming.getMainFeeders()
            }
            val monitoring = if (forSensorConfig) {
                CSFeederDataMonitoring.values()
            } else {
                CSFeederDataMonitoring.getMainFeeders()
            }
            val circuitNumber = if (forSensorConfig) {
                CSFeederDataCircuitNumber.values()
            } else {
                CSFeederDataCircuitNumber.getMainFeeders()
            }
            val phase = if (forSensorConfig) {
                CSFeederDataPhase.values()
            } else {
                CSFeederDataPhase.getMainFeeders()
            }
            // This local count shadows the file-level count; it turns the per-sensor index into a
            // feeder index for feedersvalue.
            var count = -1
            naming.forEachIndexed { index, csFeederDataNaming ->
                val feeder = if (forSensorConfig) {
                    if ((index == 0) || (index == 3) || (index == 6) || (index == 9) || (index == 12) || (index == 15)) {
                        count += 1
                    }
                    /** Each group of three sensor entries shares one feeder index: 0,0,0,1,1,1 ... 5,5,5 */
                    receiver.parseCSFeeder(byteData, data[index], naming[index], monitoring[index], circuitNumber[index], phase[index], count)
                } else {
                    // Outside sensor configuration, the loop index itself is the feeder index into
                    // feedersvalue.
                    receiver.parseCSFeeder(byteData, data[index], naming[index], monitoring[index], circuitNumber[index], phase[index], index)
                }
                // parseCSFeeder always returns five strings, so this check always passes. On the
                // first parse, the list is padded to full length with copies of the current entry;
                // later entries overwrite their own slot.
                if (feeder.size == 5) {
                    if (this.feederList.size < naming.size) {
                        for (i in 0 until naming.size - this.feederList.size) {
                            this.feederList.add(Feeder(naming[index].key, feeder[0], feeder[1], feeder[2], feeder[3], feeder[4]))
                        }
                    } else {
                        this.feederList[index] = Feeder(naming[index].key, feeder[0], feeder[1], feeder[2], feeder[3], feeder[4])
                    }
                }
            }
        } else {
            // Other boards use only a sensor name and type per FeederData entry.
            val feeders = FeederData.values()
            var count = -1
            feeders.forEachIndexed { index, feeder ->
                count += 1
                // The count cycles from 0 to 5, so a seventh FeederData entry would reuse feeder
                // 0's pair in feedersvalue.
                if (count == 6) count = 0 /* Because of 6 sensors */
                val parsed = receiver.parseFeeder(byteData, feeder, count)
                // parseFeeder always returns two strings. The first parse pads the list to the
                // number of FeederData entries with copies, and later indexes replace their own
                // slot.
                if (parsed.size == 2) {
                    if (this.feederList.size < feeders.size) {
                        for (i in 0 until feeders.size - this.feederList.size) {
                            this.feederList.add(Feeder(feeder.key, parsed[0], parsed[1]))
                        }
                    } else {
                        this.feederList[index] = Feeder(feeder.key, parsed[0], parsed[1])
                    }
                }
            }
        }
    } else if (requestCode == Setting.MeasurementTC.value) {
        val aValues = ArrayList<Double>()
        var bl1 = 0.0
        var bl2 = 0.0
        var bl3 = 0.0
        if (receiver.length > Measurement.bL1.index+Measurement.bL1.offset) {
            bl1 = Helper.byteArrayToDouble(byteData, Measurement.bL1.index, Measurement.bL1.offset)
        }
        if (receiver.length > Measurement.bL2.index+Measurement.bL2.offset) {
            bl2 = Helper.byteArrayToDouble(byteData, Measurement.bL2.index, Measurement.bL2.offset)
        }
        if (receiver.length > Measurement.bL3.index+Measurement.bL3.offset) {
            bl3 = Helper.byteArrayToDouble(byteData, Measurement.bL3.index, Measurement.bL3.offset)
        }
        // The bbData row is 0 followed by the three bL readings, each left at 0.0 when the body is
        // too short.
        aValues.add(0.0)
        aValues.add(bl1)
        aValues.add(bl2)
        aValues.add(bl3)
        this.bbData = TableValue(aValues)
        // An MCU_106 has two bf and af blocks; other boards have six.
        val bfKeys =
            if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
                arrayListOf(Measurement.bf1.index, Measurement.bf2.index)
            } else {
                arrayListOf(
                    Measurement.bf1.index,
                    Measurement.bf2.index,
                    Measurement.bf3.index,
                    Measurement.bf4.index,
                    Measurement.bf5.index,
                    Measurement.bf6.index
                )
            }
        val bfValues = ArrayList<ArrayList<Double>>()
        bfKeys.forEachIndexed { index, key ->
            val values = ArrayList<Double>()
            // Each block holds three pairs of 4-byte values. Pair k starts at key + k*(btwOffset +
            // 8), and each pair's two values are read at +0 and +4.
            val bl11 = if (receiver.length > key + 4) Helper.byteArrayToDouble(byteData, key, 4) else 0.0
            val bl12 = if (receiver.length > key + 8) Helper.byteArrayToDouble(byteData, key + 4, 4) else 0.0
            val key2 = key + Measurement.bf1.btwOffset + 8
            val bl21 = if (receiver.length > key2 + 4) Helper.byteArrayToDouble(byteData, key2, 4) else 0.0
            val bl22 = if (receiver.length > key2 + 8) Helper.byteArrayToDouble(byteData, key2 + 4, 4) else 0.0
            val key3 = key2 + Measurement.bf1.btwOffset + 8
            val bl31 = if (receiver.length > key3 + 4) Helper.byteArrayToDouble(byteData, key3, 4) else 0.0
            val bl32 = if (receiver.length > key3 + 8) Helper.byteArrayToDouble(byteData, key3 + 4, 4) else 0.0
            // Each row is the block index followed by the three pairs with their two values
            // swapped, giving seven entries per row.
            values.add(index.makeDouble())
            values.add(bl12)
            values.add(bl11)
            values.add(bl22)
            values.add(bl21)
            values.add(bl32)
            values.add(bl31)
            bfValues.add(values)
        }
        this.bfData = TableValue(values = bfValues)
        // The temperature is read with an extra argument of 2 passed to byteArrayToDouble, unlike
        // the other fields.
        if (receiver.length > CommonData.Temp.index+CommonData.Temp.offset) {
            tempValue = Helper.byteArrayToDouble(
                byteData,
                CommonData.Temp.index,
                CommonData.Temp.offset,
                2
            )
        }
        val abKeys = arrayListOf(
            Measurement.bL1.index,
            Measurement.bL2.index,
            Measurement.bL3.index
        )
        val abValues = ArrayList<ArrayList<Double>>()
        // Each of the three bL phases gets ten slots. Slot i is normally the 4-byte value at
        // key+4i, read only when the body is longer than key+4(i+1).
        abKeys.forEachIndexed { index, key ->
            val values = arrayListOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
            values.forEachIndexed { i, _ ->
                if (this.isAboveICD003()) {
                    when (i) {
                        // Slot 7 holds slot 4 divided by slot 6, rounded to three decimals; both
                        // slots are already filled by then because the slots are visited in order.
                        // Any exception leaves 0.0 in place.
                        values.size-3 -> try {
                            values[i] = Helper.roundOffDouble((values[4] / values[6]).makeDouble(), 3)
                        } catch (ex: Exception) {}
                        // Above ICD 003, slots 8 and 9 come from the model's THDVoltage and
                        // Frequency lists at the phase index, not from the packet. Those lists
                        // must have at least three entries.
                        values.size-2 -> values[i] = this.THDVoltage[index]
                        values.size-1 -> values[i] = this.Frequency[index]
                        else -> {
                            val k1 = key+(4*i)
                            val k2 = key+(4*(i+1))
                            if (receiver.length > k2) {
                                values[i] = Helper.byteArrayToDouble(byteData, k1, k2 - k1)
                            }
                            receiver.parseInfo(k1, k2).decodeValue()
                        }
                    }
                } else {
                    when (i) {
                        values.size-3 -> try {
                            values[i] = Helper.roundOffDouble((values[4] / values[6]).makeDouble(), 3)
                        } catch (ex: Exception) {}
                        else -> {
                            val k1 = key+(4*i)
                            val k2 = key+(4*(i+1))
                            if (receiver.length > k2) {
                                values[i] = Helper.byteArrayToDouble(byteData, k1, k2 - k1)
                            }
                            receiver.parseInfo(k1, k2).decodeValue()
                        }
                    }
                }
            }
            tempUnit = if ((values[3]*values[4]) > 0) "" else "" // Get temperature unit
            // Prepending the phase index makes each abData row eleven entries long.
            values.add(0, index.makeDouble())
            abValues.add(values)
        }
        this.abData = TableValue(values = abValues)
        val afKeys = if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            arrayListOf(Measurement.af1.index, Measurement.af2.index)
        } else {
            arrayListOf(
                Measurement.af1.index,
                Measurement.af2.index,
                Measurement.af3.index,
                Measurement.af4.index,
                Measurement.af5.index,
                Measurement.af6.index
            )
        }
        val afValues = ArrayList<ArrayList<Double>>()
        afKeys.forEachIndexed { index, key ->
            val values = arrayListOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
            // Each af row reads nineteen consecutive 4-byte values from its key and then has the
            // block index prepended, giving twenty entries.
            values.forEachIndexed { i, _ ->
                val k1 = afKeys[index]+(4*i)
                val k2 = afKeys[index]+(4*(i+1))
                if (receiver.length > k2) {
                    values[i] = Helper.byteArrayToDouble(byteData, k1, k2 - k1)
                }
            }
            values.add(0, index.makeDouble())
            afValues.add(values)
        }
        this.afData = TableValue(values = afValues)
    }
    return this
}

/**
 * Looks up the board type from the installation type and hardware version fields in the reply
 * bytes. It returns null when the version text is not all digits or when any parsing step throws.
 */
fun identifyMCUHWVersion(rawData: String, byteData: ByteArray): DeviceType? {
    var deviceType:DeviceType? = null
    try {
        val installationType = Integer.parseInt(Helper.byteArrayToString(
                byteData,
                Config.InstallationType.index,
                Config.InstallationType.offset)).toString()
        val mcuHwVersion = Helper.byteArrayToASCII(byteData, Config.GetMCUHWVersion.index, Config.GetMCUHWVersion.offset)

        if (TextUtils.isDigitsOnly(mcuHwVersion))
            deviceType = DeviceType.identifyMCUDeviceType(mcuHwVersion, installationType.toInt())

    } catch (ex: Exception) {

    }
    return deviceType
}

/**
 * Does the same lookup as identifyMCUHWVersion, but also returns a "version,type" title. The title
 * is kept even when the version is not numeric, and is "," when parsing throws.
 */
fun identifyMCUHWVersionPair(rawData: String, byteData: ByteArray): Pair<DeviceType?,String> {
    var deviceType:DeviceType? = null
    try {
        val installationType = Integer.parseInt(Helper.byteArrayToString(
            byteData,
            Config.InstallationType.index,
            Config.InstallationType.offset)).toString()
        val mcuHwVersion = Helper.byteArrayToASCII(byteData, Config.GetMCUHWVersion.index, Config.GetMCUHWVersion.offset)

        if (TextUtils.isDigitsOnly(mcuHwVersion)) {
            deviceType = DeviceType.identifyMCUDeviceType(mcuHwVersion, installationType.toInt())
            return Pair(deviceType, "$mcuHwVersion,$installationType")
        }else
        {
            return Pair(null, "$mcuHwVersion,$installationType")
        }
    } catch (ex: Exception) {
        return Pair(null, ",")
    }
}

/**
 * Stores the ICD version from a full InformationTC reply only while the model has none, then
 * copies the model's status fields into SessionManager.
 */
fun MasterModel.extractICDVersion(rawData: String) {
    val lengthKLV = if (rawData.length > CommonData.START.index + CommonData.START.offset) {
        rawData.substring(0, CommonData.START.index + CommonData.START.offset)
    } else ""

    if (!isKLVValid(lengthKLV)) {
        return
    }

    if ((rawData.length > CommonData.ICDVersion.index + CommonData.ICDVersion.offset) && (this.icdVersion == "")) {
        this.ICDVersion = rawData.parseInfo(CommonData.ICDVersion.index, CommonData.ICDVersion.index + CommonData.ICDVersion.offset)
        setSystemConfig()
    }
}

/**
 * Stores one sensor-type or SL1 fuse-rating reply in the file-level arrays and bumps count.
 */
fun SetFeederValue(data: String) {
    try {
        // The value is the integer between the first '=' and the next newline; for example,
        // "...=1\n" gives 1. A reply without '=' or without a number throws, and the exception is
        // swallowed with nothing stored.
        val value = data.split('=')[1].split('\n')[0].toInt()
        // The codes are tested in a fixed order with contains, and the first code found in the
        // reply wins.
        if (data.contains(SensorTypeCode.Manifold1.value)) {
            feedersvalue[0] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.FeederActive1.value)) {
            feedersvalue[1] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.Manifold2.value)) {
            feedersvalue[2] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.FeederActive2.value)) {
            feedersvalue[3] = value
            count++
            return
        }

        if (data.contains(SensorTypeCode.Manifold3.value)) {
            feedersvalue[4] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.FeederActive3.value)) {
            feedersvalue[5] = value
            count++
            return
        }

        if (data.contains(SensorTypeCode.Manifold4.value)) {
            feedersvalue[6] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.FeederActive4.value)) {
            feedersvalue[7] = value
            count++
            return
        }

        if (data.contains(SensorTypeCode.Manifold5.value)) {
            feedersvalue[8] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.FeederActive5.value)) {
            feedersvalue[9] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.Manifold6.value)) {
            feedersvalue[10] = value
            count++
            return
        }
        if (data.contains(SensorTypeCode.FeederActive6.value)) {
            feedersvalue[11] = value
            count++
            return
        }

        // SL1 fuse ratings go to the first slot of each feeder's three-slot group: 0, 3, 6, 9, 12
        // and 15.
        if (data.contains(fuseRatingCode.Feeder1FuseRatingSL1.value)) {
            sensorFuseRatingValue[0] = value
            count++
            return
        }
        if (data.contains(fuseRatingCode.Feeder2FuseRatingSL1.value)) {
            sensorFuseRatingValue[3] = value
            count++
            return
        }
        if (data.contains(fuseRatingCode.Feeder3FuseRatingSL1.value)) {
            sensorFuseRatingValue[6] = value
            count++
            return
        }
        if (data.contains(fuseRatingCode.Feeder4FuseRatingSL1.value)) {
            sensorFuseRatingValue[9] = value
            count++
            return
        }
        if (data.contains(fuseRatingCode.Feeder5FuseRatingSL1.value)) {
            sensorFuseRatingValue[12] = value
            count++
            return
        }
        if (data.contains(fuseRatingCode.Feeder6FuseRatingSL1.value)) {
            sensorFuseRatingValue[15] = value
            count++
        }
    } catch (ex: Exception) {
    }
}

/**
 * Stores only the SL1 fuse ratings, in the same slots as SetFeederValue, and increments count for
 * each match.
 */
fun setFuseRatingValueMCU(data: String) {
    try {
        val value = data.split('=')[1].split('\n')[0].toInt()
        when {
            (data.contains(fuseRatingCode.Feeder1FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[0] = value
                count++
            }
            (data.contains(fuseRatingCode.Feeder2FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[3] = value
                count++
            }
            (data.contains(fuseRatingCode.Feeder3FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[6] = value
                count++
            }
            (data.contains(fuseRatingCode.Feeder4FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[9] = value
                count++
            }
            (data.contains(fuseRatingCode.Feeder5FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[12] = value
                count++
            }
            (data.contains(fuseRatingCode.Feeder6FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[15] = value
                count++
            }
        }
    } catch (ex: Exception) {
    }
}

/**
 * Works like setFuseRatingValueMCU but leaves count unchanged and prints the stack trace when
 * parsing fails.
 */
fun setFuseRatingValue(data: String) {
    try {
        val value = data.split('=')[1].split('\n')[0].toInt()
        when {
            (data.contains(fuseRatingCode.Feeder1FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[0] = value
            }
            (data.contains(fuseRatingCode.Feeder2FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[3] = value
            }
            (data.contains(fuseRatingCode.Feeder3FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[6] = value
            }
            (data.contains(fuseRatingCode.Feeder4FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[9] = value
            }
            (data.contains(fuseRatingCode.Feeder5FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[12] = value
            }
            (data.contains(fuseRatingCode.Feeder6FuseRatingSL1.value)) -> {
                sensorFuseRatingValue[15] = value
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Turns a stored rating into its display text. Values from 1 to 998 that match a known rating give
 * that rating's label and any other value in that range gives CUSTOM; -1, 0 and values of 999 or
 * more give UNKNOWN. The position must be between 0 and 17.
 */
fun setCheckFuseRating(position: Int): CharSequence {
    return when {
        sensorFuseRatingValue[position] in 1..998 -> {
            when {
                sensorFuseRatingValue[position] == FuseRating.A400.value -> FuseRating.A400.type
                sensorFuseRatingValue[position] == FuseRating.A315.value -> FuseRating.A315.type
                sensorFuseRatingValue[position] == FuseRating.A200.value -> FuseRating.A200.type
                sensorFuseRatingValue[position] == FuseRating.A160.value -> FuseRating.A160.type
                sensorFuseRatingValue[position] == FuseRating.A100.value -> FuseRating.A100.type
                sensorFuseRatingValue[position] == FuseRating.A63.value -> FuseRating.A63.type
                else -> FuseRating.CUSTOM.type
            }
        }
        else -> FuseRating.UNKNOWN.type
    }
}

/**
 * Stores a rating for any of the eighteen sensors. FuseRatingData Fn_m goes to slot (n-1)*3+m-1;
 * for example, F4_2 goes to slot 10.
 */
fun setSensorFuseRatingValue(data: String) {
    try {
        val value = data.split('=')[1].split('\n')[0].toInt()
        when {
            (data.contains(FuseRatingData.F1_1.value)) -> {
                sensorFuseRatingValue[0] = value
                return
            }
            (data.contains(FuseRatingData.F1_2.value)) -> {
                sensorFuseRatingValue[1] = value
                return
            }
            (data.contains(FuseRatingData.F1_3.value)) -> {
                sensorFuseRatingValue[2] = value
                return
            }
            (data.contains(FuseRatingData.F2_1.value)) -> {
                sensorFuseRatingValue[3] = value
                return
            }
            (data.contains(FuseRatingData.F2_2.value)) -> {
                sensorFuseRatingValue[4] = value
                return
            }
            (data.contains(FuseRatingData.F2_3.value)) -> {
                sensorFuseRatingValue[5] = value
                return
            }
            (data.contains(FuseRatingData.F3_1.value)) -> {
                sensorFuseRatingValue[6] = value
                return
            }
            (data.contains(FuseRatingData.F3_2.value)) -> {
                sensorFuseRatingValue[7] = value
                return
            }
            (data.contains(FuseRatingData.F3_3.value)) -> {
                sensorFuseRatingValue[8] = value
                return
            }
            (data.contains(FuseRatingData.F4_1.value)) -> {
                sensorFuseRatingValue[9] = value
                return
            }
            (data.contains(FuseRatingData.F4_2.value)) -> {
                sensorFuseRatingValue[10] = value
                return
            }
            (data.contains(FuseRatingData.F4_3.value)) -> {
                sensorFuseRatingValue[11] = value
                return
            }
            (data.contains(FuseRatingData.F5_1.value)) -> {
                sensorFuseRatingValue[12] = value
                return
            }
            (data.contains(FuseRatingData.F5_2.value)) -> {
                sensorFuseRatingValue[13] = value
                return
            }
            (data.contains(FuseRatingData.F5_3.value)) -> {
                sensorFuseRatingValue[14] = value
                return
            }
            (data.contains(FuseRatingData.F6_1.value)) -> {
                sensorFuseRatingValue[15] = value
                return
            }
            (data.contains(FuseRatingData.F6_2.value)) -> {
                sensorFuseRatingValue[16] = value
                return
            }
            (data.contains(FuseRatingData.F6_3.value)) -> {
                sensorFuseRatingValue[17] = value
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * With remove set, it clears the status fields in SessionManager and zeroes the signal level; this
 * is used after a failed receive. Otherwise it copies each field through check(remove = true).
 */
private fun MasterModel.setSystemConfig(remove: Boolean = false) {
    if (remove) {
        SessionManager.gsm = ""
        SessionManager.dc = ""
        SessionManager.led = ""
        SessionManager.sDCardTest = ""
        SessionManager.commsStatus = ""
        this.signal.level = 0
    } else {
        SessionManager.dnoName = this.dnoName.check(remove = true)
        SessionManager.ipAddress = this.ipAddress.check(remove = true)
        SessionManager.operatorName = this.signal.title.check(remove = true)
        SessionManager.softwareIdentity = this.softIDN.check(remove = true)
        SessionManager.softwareRevision = this.softRev.check(remove = true)
        SessionManager.gsm = this.unitStatus.gsmStatus.check(remove = true)
        SessionManager.dc = this.unitStatus.dcStatus.check(remove = true)
        SessionManager.led = this.unitStatus.ledStatus.check(remove = true)
        SessionManager.sDCardTest = this.sdCardTest.check(remove = true)
        SessionManager.commsTechnology = this.commsTechnology.check(remove = true)
        SessionManager.commsStatus = this.commsStatus.check(remove = true)
    }
}

/**
 * Returns the slice from..to only when the text is strictly longer than to; otherwise it returns
 * an empty string. For example, a text of length 10 with to = 10 gives "".
 */
private fun String.parseInfo(from: Int, to: Int): String {
    var data = ""
    if (this.check().length > to) {
        data = this.check().substring(from, to)
    }
    return data.check()
}

/**
 * Returns two strings: the name, and the sensor type taken from one byte at fd.index.
 */
private fun String.parseFeeder(byteData: ByteArray, fd: FeederData, count: Int): ArrayList<String> {
    var type = SensorType.NFU.type
    if (this.check().length > fd.index) {
        val parsedType = Helper.byteArrayToString(byteData, fd.index, 1)
        for (sensorType in SensorType.values()) {
            if (sensorType.value == parsedType) {
                type = sensorType.type
                break
            }
        }
        // The feeder's feedersvalue pair overrides the type read from the packet: (0,0) gives
        // ZeroZero, (0,1) ZeroOne and (1,0) OneZero. Any other pair keeps the packet's type.
        if (feedersvalue[count * 2] == 0 && feedersvalue[(count * 2) + 1] == 0) {
            type = SensorType.ZeroZero.type
        } else if (feedersvalue[count * 2] == 0 && feedersvalue[(count * 2) + 1] == 1) {
            type = SensorType.ZeroOne.type
        } else if (feedersvalue[count * 2] == 1 && feedersvalue[(count * 2) + 1] == 0) {
            type = SensorType.OneZero.type
        }
    }

    return arrayListOf(
        if (this.check().length > fd.index + FeederData.F1.offset) Helper.byteArrayToASCII(byteData, fd.index, fd.offset) else "", type)
}

/**
 * Returns five strings in the order name, sensor type, channel type, circuit number and phase,
 * each read from its own fixed field in the packet.
 */
private fun String.parseCSFeeder(
    byteData: ByteArray,
    fdSensor: FeederData,
    fdNaming: CSFeederDataNaming,
    fdMonitoring: CSFeederDataMonitoring,
    fdCircuitNumber: CSFeederDataCircuitNumber,
    fdPhase: CSFeederDataPhase,
    count: Int
): ArrayList<String> {
    var type = SensorType.NFU.type
    var name = ChannelType.Feeder.type
    var sub = ""
    var circuitNumber = ""

    // The sensor type is chosen exactly as in parseFeeder, including the override from
    // feedersvalue.
    if (this.check().length > fdSensor.index) {
        val parsedType = Helper.byteArrayToString(
            byteData,
            fdSensor.index,
            1
        )
        for (sensorType in SensorType.values()) {
            if (sensorType.value == parsedType) {
                type = sensorType.type
                break
            }
        }
        if (feedersvalue[count * 2] == 0 && feedersvalue[(count * 2) + 1] == 0) {
            type = SensorType.ZeroZero.type
        } else if (feedersvalue[count * 2] == 0 && feedersvalue[(count * 2) + 1] == 1) {
            type = SensorType.ZeroOne.type
        } else if (feedersvalue[count * 2] == 1 && feedersvalue[(count * 2) + 1] == 0) {
            type = SensorType.OneZero.type
        }
    }

    var parsedName = ""
    // The name stays empty when the body is too short; a field that is present but blank becomes
    // the app's "none" string.
    if (this.check().length > fdNaming.index + CSFeederDataNaming.F1_1.offset) {
        parsedName = Helper.byteArrayToASCII(byteData, fdNaming.index, fdNaming.offset)
        if (parsedName.trim().isEmpty()) {
            parsedName = GridKeyApp.appContext.getString(R.string.none)
        }
    }

    // An unrecognised monitoring code keeps the Feeder channel type set above.
    if (this.check()
            .length > fdMonitoring.index + CSFeederDataMonitoring.F1_1.offset
    ) {
        val parsedMonitoring = Helper.byteArrayToString(
            byteData,
            fdMonitoring.index,
            fdMonitoring.offset
        )
        if (parsedMonitoring == ChannelType.Sensor.value) {
            name = ChannelType.Sensor.type
        } else if (parsedMonitoring == ChannelType.Feeder.value) {
            name = ChannelType.Feeder.type
        } else if (parsedMonitoring == ChannelType.Busbar.value) {
            name = ChannelType.Busbar.type
        }
    }

    if (this.check()
            .length > fdCircuitNumber.index + CSFeederDataCircuitNumber.F1_1.offset
    ) {
        val parsedCircuitNumber = Helper.byteArrayToString(
            byteData,
            fdCircuitNumber.index,
            fdCircuitNumber.offset
        )
        // Codes CN1 to CN18 map to their labels; any other code gives an empty circuit number.
        circuitNumber = when (parsedCircuitNumber) {
            CircuitNumber.CN1.value -> CircuitNumber.CN1.type
            CircuitNumber.CN2.value -> CircuitNumber.CN2.type
            CircuitNumber.CN3.value -> CircuitNumber.CN3.type
            CircuitNumber.CN4.value -> CircuitNumber.CN4.type
            CircuitNumber.CN5.value -> CircuitNumber.CN5.type
            CircuitNumber.CN6.value -> CircuitNumber.CN6.type
            CircuitNumber.CN7.value -> CircuitNumber.CN7.type
            CircuitNumber.CN8.value -> CircuitNumber.CN8.type
            CircuitNumber.CN9.value -> CircuitNumber.CN9.type
            CircuitNumber.CN10.value -> CircuitNumber.CN10.type
            CircuitNumber.CN11.value -> CircuitNumber.CN11.type
            CircuitNumber.CN12.value -> CircuitNumber.CN12.type
            CircuitNumber.CN13.value -> CircuitNumber.CN13.type
            CircuitNumber.CN14.value -> CircuitNumber.CN14.type
            CircuitNumber.CN15.value -> CircuitNumber.CN15.type
            CircuitNumber.CN16.value -> CircuitNumber.CN16.type
            CircuitNumber.CN17.value -> CircuitNumber.CN17.type
            CircuitNumber.CN18.value -> CircuitNumber.CN18.type
            else -> ""
        }
    }

    // Only L1, L2, L3 and N are recognised; any other phase code leaves the phase empty.
    if (this.check()
            .length > fdPhase.index + CSFeederDataPhase.F1_1.offset
    ) {
        val parsedPhase = Helper.byteArrayToString(byteData, fdPhase.index, fdPhase.offset)
        if (parsedPhase == Phase.L1.value) {
            sub = Phase.L1.type
        } else if (parsedPhase == Phase.L2.value) {
            sub = Phase.L2.type
        } else if (parsedPhase == Phase.L3.value) {
            sub = Phase.L3.type
        } else if (parsedPhase == Phase.N.value) {
            sub = Phase.N.type
        }
    }

    return arrayListOf(parsedName, type, name, circuitNumber, sub)
}

// The checksum is computed, but the header is always treated as valid.
private fun isKLVValid(receiver: String): Boolean {
    val str = receiver.encodeToByteArray()
    val indexKLV1 = CommonData.KLV.index
    val indexKLV2 = CommonData.KLV.index + CommonData.KLV.offset

    val stripZeroBits = 8

    if (str.size > indexKLV2) {
        val vArray = str.sliceArray(indexKLV1..indexKLV2)
        val kArray = str.sliceArray(0..(str.size - 2))
        var userProvidedCS = 0
        var i = indexKLV2
        // Each byte from indexKLV2 up to the one before the last is added, shifted left by 8 when
        // its position is even. For example, bytes 3 at position 4 and 7 at position 5 add up to
        // 775.
        while (i < kArray.size) {
            val value = kArray[i].makeInt()
            i++
            userProvidedCS += value shl (i % 2 * stripZeroBits)
        }
        if (vArray[0].makeInt() == (userProvidedCS and 0xFF)) {
            vArray[1].makeInt()
        }
    }
    return true
}

/**
 * Sends one command and waits in the calling thread for a reply, retrying up to Constant.MAX_TRIES
 * times one second apart. After InProgress, each failed try reports a non-final RETRYING Failure,
 * and the last try adds a final Failure.
 */
fun sendCommandForRead(command: ByteArray, callback: (CommandResult<ByteArray>) -> Unit) {

    // While an error dialog is showing, it returns without calling the callback at all.
    if (GridKeyApp.isErrorDialogVisible)
        return

    listOfErrors.clear()
    callback(CommandResult.InProgress)

    var count = 0
    var sender: DatagramSocket? = null
    var error: ExceptionHelper? = null
    var shouldContinue = true

    // If disableRetryMechanism returns true for this command, the loop never runs and the caller
    // only ever sees InProgress.
    while (count < Constant.MAX_TRIES && shouldContinue && !GridKeyApp.isErrorDialogVisible
        && !MasterModel().disableRetryMechanism(command.decode())) {
        try {
            val address = InetAddress.getByName(Setting.DeviceIp.value)
            val port = Setting.DevicePort.value.makeInt()
            sender = null
            sender = DatagramSocket(null)

            // reuseAddress is set before bind, so the socket can take the local port even when
            // another socket just used it. The socket binds to the same port number it sends to.
            sender.reuseAddress = true
            sender.broadcast = true
            sender.soTimeout = timeout

            sender.bind(InetSocketAddress(port))
            // After connect, receive accepts packets only from the device address and port.
            sender.connect(
                InetAddress.getByName(Setting.DeviceIp.value),
                Setting.DevicePort.value.makeInt()
            )

            sender.send(DatagramPacket(command, 0, command.size, address, port))

            val received = ByteArray(receiveBytes)
            val receivePacket = DatagramPacket(received, 0, receiveBytes)
            sender.receive(receivePacket)

            val data = receivePacket.data

            sender.close()

            // Clearing shouldContinue both ends the loop and stops the final Failure below from
            // being sent after a success on the last try.
            shouldContinue = false
            callback(CommandResult.Success(data))
        } catch (ex: Exception) {
            if (!GridKeyApp.isErrorDialogVisible) {
                error = handleException(ex)
                sender?.close()
                listOfErrors.add(error)
                // The false flag marks this Failure as a retry notice; callers get a final Failure
                // only after the last try.
                callback(CommandResult.Failure(ExceptionHelper.Retrying(), ErrorCode.RETRYING, false))
            }
        }
        count += 1
        if (count >= Constant.MAX_TRIES && !GridKeyApp.isErrorDialogVisible) {
            if (listOfErrors.isEmpty())
                listOfErrors.add(ExceptionHelper.UnknownException())

            // The message is built from the first error of this send, not the latest one.
            val errorMessage = generateErrorMessage(command.decode(), if (listOfErrors.isNotEmpty()) listOfErrors.first() else ExceptionHelper.UnknownException())

            sender?.close()

            if (shouldContinue)
                callback(CommandResult.Failure(error ?: ExceptionHelper.UnknownException(), error?.errorCode ?: ErrorCode.UNKNOWN_ERROR, true, errorMessage))

            // Setting count to the maximum and continuing ends the loop without the one-second
            // sleep.
            count = Constant.MAX_TRIES
            continue
        }
        Thread.sleep(1000)
    }
}


/**
 * Works like sendCommandForRead, but the receive runs on a Timer 1500 ms after sending while this
 * thread polls every 100 ms. The error variable is shared with the timer task so the loop can see
 * whether the attempt failed.
 */
fun sendCommandForReadWithTimer(command: ByteArray, callback: (CommandResult<ByteArray>) -> Unit) {
    if (GridKeyApp.isErrorDialogVisible)
        return

    listOfErrors.clear()
    callback(CommandResult.InProgress)

    var error: ExceptionHelper? = null
    var count = 0
    var sender: DatagramSocket? = null

    while (count < Constant.MAX_TRIES && !GridKeyApp.isErrorDialogVisible) {
        // The error is reset for each attempt so that a failure in an earlier try does not stop a
        // later success from returning.
        error = null
        try {
            val address = InetAddress.getByName(Setting.DeviceIp.value)
            val port = Setting.DevicePort.value.makeInt()
            sender = null
            sender = DatagramSocket(null)

            sender.reuseAddress = true
            sender.broadcast = true
            sender.soTimeout = timeout

            sender.bind(InetSocketAddress(port))
            sender.connect(
                InetAddress.getByName(Setting.DeviceIp.value),
                Setting.DevicePort.value.makeInt()
            )
            sender.send(DatagramPacket(command, 0, command.size, address, port))

            val timerCompleted = booleanArrayOf(false) // Flag to indicate completion
            val socket: DatagramSocket = sender

            // Each attempt creates a new Timer named Fetching and schedules a single receive on
            // it.
            Timer("Fetching").schedule(object : TimerTask() {
                override fun run() {
                    try {
                        val received = ByteArray(receiveBytes)
                        val receivePacket = DatagramPacket(received, 0, receiveBytes)
                        socket.receive(receivePacket)

                        val data = receivePacket.data
                        socket.close()

                        callback(CommandResult.Success(data))
                        timerCompleted[0] = true // Indicate completion
                    } catch (e: Exception) {
                        error = handleException(e)
                        listOfErrors.add(error!!)
                        timerCompleted[0] = true // Indicate completion
                        callback(CommandResult.Failure(ExceptionHelper.Retrying(), ErrorCode.RETRYING, false))
                    }
                }
            }, 1500)

            // Wait for the timer to complete
            while (!timerCompleted[0]) {
                // This thread blocks here until the timer task has set the flag, which happens on
                // both success and failure.
                Thread.sleep(100)
            }

            // A successful receive has already delivered the Success callback, so the function
            // simply returns.
            if (error == null) {
                return
            }
        } catch (ex: Exception) {
            // Errors raised before the timer starts, such as in bind or send, are recorded here
            // without a RETRYING notice.
            error = handleException(ex)
            sender?.close()
            listOfErrors.add(error!!)
        }

        count += 1
        // After the last try, the final Failure carries the latest error, while its message comes
        // from the first error in listOfErrors.
        if (count >= Constant.MAX_TRIES && !GridKeyApp.isErrorDialogVisible) {
            if (listOfErrors.isEmpty())
                listOfErrors.add(ExceptionHelper.UnknownException())

            val errorMessage = generateErrorMessage(
                command.decode(),
                if (listOfErrors.isNotEmpty()) listOfErrors.first() else ExceptionHelper.UnknownException()
            )

            sender?.close()

            callback(
                CommandResult.Failure(
                    error ?: ExceptionHelper.UnknownException(),
                    error?.errorCode ?: ErrorCode.UNKNOWN_ERROR,
                    true,
                    errorMessage
                )
            )
            return
        }

        Thread.sleep(1000)
    }
}

/**
 * Sends one command with no retry, inside runBackground, and reads the reply on a 1500 ms Timer,
 * as sendCommandForReadWithTimer does. A failure is reported once, as a final Failure.
 */
fun sendCommandForWrite(command: ByteArray, callback: (CommandResult<ByteArray>) -> Unit) {

    if (GridKeyApp.isErrorDialogVisible)
        return

    callback(CommandResult.InProgress)
    listOfErrors.clear()

    runBackground {
        var error: ExceptionHelper? = null
        var sender: DatagramSocket? = null
        try {
            val address = InetAddress.getByName(Setting.DeviceIp.value)
            val port = Setting.DevicePort.value.makeInt()
            sender = DatagramSocket(null)

            sender.reuseAddress = true
            sender.broadcast = true
            sender.soTimeout = timeout
            sender.bind(InetSocketAddress(port))
            sender.connect(
                InetAddress.getByName(Setting.DeviceIp.value),
                Setting.DevicePort.value.makeInt()
            )
            sender.send(DatagramPacket(command, 0, command.size, address, port))

            val timerCompleted = booleanArrayOf(false) // Flag to indicate completion
            val socket: DatagramSocket = sender

            Timer("Fetching").schedule(object : TimerTask() {
                override fun run() {
                    try {
                        val received = ByteArray(receiveBytes)
                        val receivePacket = DatagramPacket(received, 0, receiveBytes)
                        socket.receive(receivePacket)
                        val data = receivePacket.data

                        socket.close()
                        callback(CommandResult.Success(data))
                        timerCompleted[0] = true // Indicate completion
                    } catch (e: Exception) {
                        // Receive failures only record the error here; the Failure callback is
                        // sent after the wait loop below sees the flag.
                        error = handleException(e)
                        socket.close()

                        listOfErrors.add(error!!)
                        timerCompleted[0] = true // Indicate completion
                    }
                }
            }, 1500)

            // Wait for the timer to complete
            while (!timerCompleted[0]) {
                Thread.sleep(100)
            }
        } catch (ex: Exception) {
            sender?.close()
            error = handleException(ex)
        }
        // Any error from the timer or from setting up the socket ends in exactly one final
        // Failure; a success leaves error null and sends nothing more.
        error?.let {
            val errorMessage = generateErrorMessage(command.decode(), if (listOfErrors.isNotEmpty()) listOfErrors.first() else ExceptionHelper.UnknownException())
            callback(CommandResult.Failure(it, it.errorCode ?: ErrorCode.UNKNOWN_ERROR, true, errorMessage))
        }
    }
}

/**
 * Sends the head buffer with startSending and recurses once it has a reply. The list itself is
 * consumed, so callers must not reuse it. Failed sends still advance, passing an empty string as
 * data, because the first flag from startSending is ignored.
 */
fun ArrayList<ByteArray>.iterate(listener: (Int, SendingStatus, Boolean, String) -> Unit) {
    this.size.takeIf { it > 0 }?.let {
        listener(it, SendingStatus.STARTED, false, "")
        this[0].startSending { _, data ->
            listener(this.size, SendingStatus.COMPLETED, false, data)
            // The head is removed only after the reply, so the size reported just before counts
            // the buffer that was just answered.
            this.takeIf { it.size > 0 }?.removeAt(0)
            if (this.size == 0) {
                listener(0, SendingStatus.COMPLETED, true, data)
            } else {
                this.iterate(listener)
            }
        }
    } ?: run {
        // An empty list reports completion at once, with size 0 and an empty string.
        listener(0, SendingStatus.COMPLETED, true, "")
    }
}

/**
 * Reads each buffer in turn with sendCommandForReadWithTimer, consuming the list. For three
 * buffers, the callback sees ONGOING with sizes 3, 2 and 1, then COMPLETED with 0 and the last
 * reply. Any Failure is passed on, and the chain stops without sending the rest.
 */
fun ArrayList<ByteArray>.iterate(isRead: Boolean, callback: (CommandResult<String>) -> Unit) {
    this.size.takeIf { it > 0 }?.let {
        callback(CommandResult.InProgress)
        sendCommandForReadWithTimer(this[0]) {
            when (it) {
                is CommandResult.Success -> {
                    val data = it.data.decode().check(remove = true)
                    callback(CommandResult.Success(data, this.size, SendingStatus.ONGOING))
                    this.takeIf { it.size > 0 }?.removeAt(0)
                    if (this.size == 0) {
                        callback(CommandResult.Success(data, 0, SendingStatus.COMPLETED))
                    } else {
                        this.iterate(isRead, callback)
                    }
                }

                is CommandResult.InProgress -> callback(it)
                is CommandResult.Failure -> callback(it)
            }
        }
    } ?: run {
        callback(CommandResult.Success("", 0, SendingStatus.COMPLETED))
    }
}

/**
 * Follows the same consume-and-recurse pattern as iterate, but each buffer goes through
 * sendCommandForWrite. A final Failure stops the remaining writes.
 */
fun ArrayList<ByteArray>.iterateWrite(callback: (CommandResult<String>) -> Unit) {
    this.size.takeIf { it > 0 }?.let {

        callback(CommandResult.InProgress)

        sendCommandForWrite(this[0]) {
            when (it) {
                is CommandResult.Success -> {
                    val data = it.data.decode().check(remove = true)
                    callback(CommandResult.Success(data, this.size, SendingStatus.ONGOING))
                    this.takeIf { it.size > 0 }?.removeAt(0)
                    if (this.size == 0) {
                        callback(CommandResult.Success(data, 0, SendingStatus.COMPLETED))
                    } else {
                        this.iterateWrite(callback)
                    }
                }

                is CommandResult.InProgress -> callback(it)
                is CommandResult.Failure -> callback(it)
            }
        }
    } ?: run {
        callback(CommandResult.Success("", 0, SendingStatus.COMPLETED))
    }
}

/**
 * Sends the request built by getBuffer, receives one packet in runBackground, and fills this model
 * with initialize when the decoded reply contains the request code. A missing code gives a
 * NoDataFetch Failure.
 */
private fun MasterModel.startReceivingForUDP(
    requestCode: String = Setting.InformationTC.value,
    forSensorConfig: Boolean,
    callback: (CommandResult<MasterModel>) -> Unit
) {

    if (GridKeyApp.isErrorDialogVisible)
        return

    var error: ExceptionHelper? = null
    val address = InetAddress.getByName(Setting.DeviceIp.value)
    val port = Setting.DevicePort.value.makeInt()
    var sender: DatagramSocket? = null
    // The buffer is built before any socket work so that error messages can include the decoded
    // command.
    val byteData = this.getBuffer(requestCode)
    try {
        sender = DatagramSocket(null)
    } catch (e: Exception) {
        if (!GridKeyApp.isErrorDialogVisible) {
            error = handleException(e)
            val errorMessage = generateErrorMessage(byteData.decode(), error!!)
            callback(CommandResult.Failure(error ?: ExceptionHelper.UnknownException(), error?.errorCode ?: ErrorCode.UNKNOWN_ERROR, true, errorMessage))
            return
        }
    }
    if (error == null) {

        runBackground {
            try {
                sender?.let { socket ->
                    socket.reuseAddress = true
                    socket.broadcast = true
                    socket.soTimeout = timeout

                    socket.bind(InetSocketAddress(port))
                    socket.connect(
                        InetAddress.getByName(Setting.DeviceIp.value),
                        Setting.DevicePort.value.makeInt()
                    )

                    socket.send(DatagramPacket(byteData, 0, byteData.size, address, port))

                    val data = ByteArray(receiveBytes)
                    val packet = DatagramPacket(data, 0, receiveBytes)
                    socket.receive(packet)
                    val receiver = packet.data.decode()

                    // Matching on the request code makes sure a reply to a different command is
                    // not parsed into this model.
                    if (receiver.contains(requestCode)) {
                        val initial = this@startReceivingForUDP.initialize(
                            receiver,
                            packet.data,
                            requestCode,
                            forSensorConfig
                        )
                        callback(CommandResult.Success(initial))
                    } else {
                        callback(CommandResult.Failure(ExceptionHelper.NoDataFetch(), ErrorCode.NO_DATA_FETCHED))
                    }
                    socket.close()
                }
            } catch (e: Exception) {
                sender?.close()
                if (!GridKeyApp.isErrorDialogVisible) {
                    // On any receive error, the status values in SessionManager are cleared before
                    // the Failure is reported.
                    this@startReceivingForUDP.setSystemConfig(true)
                    error = handleException(e)
                    val errorMessage = generateErrorMessage(byteData.decode(), error!!)
                    callback(CommandResult.Failure(error ?: ExceptionHelper.UnknownException(), error?.errorCode ?: ErrorCode.UNKNOWN_ERROR, true, errorMessage))
                }
            }
        }
    } else if (!GridKeyApp.isErrorDialogVisible) {
        val errorMessage = generateErrorMessage(byteData.decode(), error!!)
        callback(CommandResult.Failure(error ?: ExceptionHelper.UnknownException(), error?.errorCode ?: ErrorCode.UNKNOWN_ERROR, true, errorMessage))
    }
}

/**
 * Sends this buffer and hands the reply to the listener as true with the decoded text, or as false
 * with an empty string. The receive runs on a Timer 1500 ms after sending.
 */
private fun ByteArray.startSending(listener: (Boolean, String) -> Unit) {

    val address = InetAddress.getByName(Setting.DeviceIp.value)
    val port = Setting.DevicePort.value.makeInt()

    var sender: DatagramSocket? = null
    try {
        sender = DatagramSocket(null)
    } catch (e: Exception) {
    }
    val buffer = this
    runBackground {
        try {
            sender?.let { socket ->
                socket.reuseAddress = true
                socket.broadcast = true
                socket.soTimeout = timeout
                socket.bind(InetSocketAddress(port))
                socket.connect(
                    InetAddress.getByName(Setting.DeviceIp.value),
                    Setting.DevicePort.value.makeInt()
                )
                var dp = DatagramPacket(buffer, 0, buffer.size, address, port)
                socket.send(dp)

                // The receive runs on its own Timer thread, so the listener and any recursion in
                // iterate run on that thread.
                Timer("Fetching").schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            val received = ByteArray(receiveBytes)
                            dp = DatagramPacket(received, 0, receiveBytes)
                            socket.receive(dp)
                            socket.close()
                            listener(true, dp.data.decode())
                        } catch (e: Exception) {
                            socket.close()
                            listener(false, "")
                        }
                    }
                }, 1500)
            }
        } catch (e: Exception) {
            sender?.close()
            listener(false, "")
        }
    }
}

/**
 * Maps a socket or parsing exception to its ExceptionHelper; the first matching branch wins, and
 * anything unmatched becomes UnknownException.
 */
internal fun handleException(e: Exception): ExceptionHelper {
    return when (e) {
        is SocketTimeoutException -> ExceptionHelper.TimeoutException()
        is SocketException -> ExceptionHelper.SocketException()
        is PortUnreachableException -> ExceptionHelper.PortUnreachableException()
        is IndexOutOfBoundsException, is ClassCastException -> ExceptionHelper.ParsingException()
        else -> ExceptionHelper.UnknownException()
    }
}

/**
 * Builds the text shown after the final attempt: the max-retries message, a blank line, then
 * "Cause: " and the message of the given error's code.
 */
fun generateErrorMessage(command: String, exceptionHelper: ExceptionHelper): String {

    val errorMessage =  when (exceptionHelper) {
        is ExceptionHelper.TimeoutException -> exceptionHelper.errorCode.message
        is ExceptionHelper.SocketException -> exceptionHelper.errorCode.message
        is ExceptionHelper.PortUnreachableException -> exceptionHelper.errorCode.message
        is ExceptionHelper.ParsingException -> exceptionHelper.errorCode.message
        else -> ErrorCode.UNKNOWN_ERROR.message
    }


    return "${ErrorCode.MAX_RETRIES_REACHED.message}\n\nCause: $errorMessage"
}

/**
 * Builds the request for startReceivingForUDP. For SendInformationTC with feeders, every feeder's
 * key=value command is appended back to back into one buffer. A request code that matches no
 * branch yields an empty buffer.
 */
fun MasterModel.getBuffer(requestCode: String): ByteArray {
    val command = StringBuilder()
    if (requestCode == Setting.InformationTC.value) {
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.InformationTC.value)
    } else if (requestCode == Setting.MeasurementTC.value) {
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.MeasurementTC.value)
    }else if (requestCode == Setting.SendInformationTC.value) {
        if (this.feederList.isNotEmpty()) {
            for (feeder in this.feederList) {
                command.append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationTC.value)
                    .append(Setting.Separator.value)
                    .append(feeder.feederKey.check())
                    .append("=")
                    .append(feeder.feederValue.check())
            }
        } else {
            command.append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.SendInformationTC.value)
        }
    }else if (requestCode == Setting.UnitStatusTC.value) {
        command.append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.UnitStatusTC.value)

    }
    return command.encode()
}
