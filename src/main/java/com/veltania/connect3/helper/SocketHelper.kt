package com.veltania.connect3.helper

import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.model.CommsTechnologyType
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MCUIdentification
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.TestStatus
import com.veltania.connect3.model.TimeSource

/**
 * Every request below lives in the companion object and is called without an instance. Each one
 * builds a text command from the unlock code, a group setting and a key, with Setting.Separator
 * between the parts. Failure and InProgress are passed to the caller unchanged, and only Success
 * is parsed.
 */
class SocketHelper(
    private val maxRetries: Int = 3,
    private val retryDelayMs: Long = 1000L,
) {
    companion object {
        fun identifyMCU(
            callback: (CommandResult<Triple<DeviceType, String, String>>) -> Unit,
        ) {
            val commandIdentifyMCU =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.SendInstallationType.value}${Setting.Separator.value}${Config.Request.key}=1"

            sendCommandForRead(encode(commandIdentifyMCU)) { result ->
                when (result) {
                    is CommandResult.Failure -> callback(result)
                    CommandResult.InProgress -> callback(CommandResult.InProgress)
                    is CommandResult.Success -> {
                        val response = result.data
                        val checked = decode(response).check(returnError = true)
                        // The parsed version comes back as a pair. Its first part is null when the
                        // board is not recognised, and its second part is the title passed on to
                        // the caller.
                        val hwVersion =
                            identifyMCUHWVersionPair(checked, response)
                        // Falls back to the 318 board when the hardware version is not recognised
                        val mcuType = hwVersion.first ?: DeviceType.MCU_318
                        // Even an unrecognised board is reported as Success. A non-empty message
                        // is the only sign that the MCU_318 fallback was used, so callers must
                        // check it.
                        val errorMessage =
                            if (hwVersion.first == null) "Unable to detect the MCU hardware version" else ""
                        val hwVersionTitle = hwVersion.second
                        callback(CommandResult.Success(Triple(mcuType, errorMessage, hwVersionTitle)))
                    }
                }
            }
        }

        fun loadTimeSourceData(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.DeviceConfigTC.value}${Setting.Separator.value}${Config.TimeSource.key}${Setting.Query.value}"
            sendCommandForRead(encode(command)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val title = decode(response).check(returnError = true)
                        // The value digit is the second-to-last character of the reply
                        val value = title.substring(startIndex = title.length - 2, endIndex = title.length - 1)
                        // Any digit other than 0 or 1 still reports Success, with an empty source
                        // name.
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

        fun loadProjectNameData(callback: (CommandResult<String>) -> Unit) {
            val projectNameCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.SendInformationProjectName.value}${Setting.Separator.value}${Config.ProjectName.key}${Setting.Query.value}"
            sendCommandForRead(encode(projectNameCommand)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val title = decode(response).check(returnError = true)
                        // Only the text after the first '=' is kept, so a name that itself
                        // contains '=' stays whole. A reply without the key gives an empty name
                        // instead of the raw text.
                        val projectName =
                            if (title.contains(Config.ProjectName.key)) title.substringAfter(
                                delimiter = '='
                            ) else ""

                        callback(CommandResult.Success(projectName))
                    }
                }
            }
        }

        fun loadDNONameData(callback: (CommandResult<String>) -> Unit) {
            val dnoCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${Config.DNOName.key}${Setting.Query.value}"
            sendCommandForRead(encode(dnoCommand)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val title = decode(response).check(returnError = true)
                        val dnoName =
                            if (title.contains(Config.DNOName.key)) title.substringAfter(
                                delimiter = '='
                            ) else ""
                        callback(CommandResult.Success(dnoName))
                    }
                }
            }
        }

        fun loadIpAddressData(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.DeviceConfigTC.value}${Setting.Separator.value}${Config.IpAddress.key}${Setting.Query.value}"
            sendCommandForRead(encode(command)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = decode(response).check(returnError = true)
                        val ipAddress =
                            if (value.contains(Config.IpAddress.key)) value.substringAfter('=') else ""
                        callback(CommandResult.Success(ipAddress))
                    }
                }
            }
        }

        fun loadGPSData(callback: (CommandResult<Pair<String, String>>) -> Unit) {
            val gpsDataCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.GPSData.value}${Setting.Separator.value}${Config.GpsRequest.key}${Setting.Query.value}"
            // This uses the timed send variant. Unlike the other requests, latitude and longitude
            // are cut from the raw reply bytes at fixed index and offset positions rather than
            // from the decoded text.
            sendCommandForReadWithTimer(encode(gpsDataCommand)) { result ->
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
            // The caller supplies requestCode with its own point and query marker. It must contain
            // a space, because the point number is read from the text after the first space.
            val queryCommand =
                "${Setting.UnlockCode.value}${Setting.Separator.value}$requestCode"
            sendCommandForRead(encode(queryCommand)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        decode(response).check(returnError = true)
                        val title = decode(response).check(returnError = true)
                        // The reply must echo the requested point (the part between the first space and '?')
                        if (title.isNotEmpty() && (title.contains(requestCode.split(" ")[1].split("?")[0]) || title.contains("Invalid Point Number")))
                            callback(CommandResult.Success(title))
                        else
                            callback(CommandResult.Failure(exceptionHelper = ExceptionHelper.NoDataFetch()))
                    }
                }
            }
        }

        fun loadCommsStatusData(callback: (CommandResult<String>) -> Unit) {
            val commandTestStatus =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${Config.CommsStatus.key}${Setting.Query.value}"
            sendCommandForRead(encode(commandTestStatus)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = decode(response).check(returnError = true)
                        // Only a reply that names the CommsStatus key is parsed. Its status digit
                        // is the second-to-last character, so a reply ending in "0" plus one
                        // character maps to Weak.
                        if (value.contains(Config.CommsStatus.key)) {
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
                                    ErrorCode.UNKNOWN_ERROR,
                                    true,
                                    ""
                                )
                            )
                        }
                    }
                }
            }
        }

        fun loadSDCardData(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${Config.SDCardTest.key}${Setting.Query.value}"
            sendCommandForRead(encode(command)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = decode(response).check(returnError = true)
                        // The digit is parsed the same way as the comms status: 0 maps to Weak, 1
                        // maps to Strong, and anything else gives an empty Success.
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
                                    ErrorCode.UNKNOWN_ERROR,
                                    true,
                                    ""
                                )
                            )
                        }
                    }
                }
            }
        }

        fun getCommsTechnology(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.CommsTC.value}${Setting.Separator.value}${Config.CommsTechnology.key}${Setting.Query.value}"
            sendCommandForRead(encode(command)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        val value = decode(response).check(returnError = true)
                        // The technology code is the second-to-last character of the reply. A code
                        // outside the three mapped values gives Success with an empty type.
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
                                    ErrorCode.UNKNOWN_ERROR,
                                    true,
                                    ""
                                )
                            )
                        }
                    }
                }
            }
        }

        fun fetchICDVersion(
            master: MasterModel,
            callback: (CommandResult<String>) -> Unit,
        ) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InformationTC.value}"
            sendCommandForRead(encode(command)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        // This reply is decoded without check, unlike the others, and the whole
                        // decoded text goes to extractICDVersion.
                        val title = decode(response)
                        extractICDVersion(master, title)
                        // The version is handed to extractICDVersion with master. The callback
                        // only signals completion and always carries an empty string.
                        callback(CommandResult.Success(""))
                    }
                }
            }
        }


        fun getFactoryHardwareIdentity(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${MCUIdentification.FACTORY_HARDWARE_IDENTITY.key}${Setting.Query.value}"
            sendCommandForRead(encode(command)) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        var title = decode(response).check(returnError = true)
                        // The key is not checked first. substringAfter returns the whole reply
                        // when it has no '=', so the caller can receive the raw text.
                        title = title.substringAfter('=')
                        callback(CommandResult.Success(title))
                    }
                }
            }
        }

        fun getFactoryMCURole(callback: (CommandResult<String>) -> Unit) {
            val command =
                "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${MCUIdentification.FACTORY_MCU_ROLE.key}${Setting.Query.value}"
            sendCommandForRead(encode(command)){ result ->
                when (result) {
                    is CommandResult.Failure -> {
                        callback(result)
                    }
                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }
                    is CommandResult.Success -> {
                        val response = result.data
                        var title = decode(response).check(returnError = true)
                        // As with the hardware identity, a reply without '=' is returned whole
                        // rather than as an empty role.
                        title = title.substringAfter('=')
                        callback(CommandResult.Success(title))
                    }
                }
            }
        }
    }

}
