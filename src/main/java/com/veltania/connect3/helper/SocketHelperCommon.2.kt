package com.veltania.connect3.helper

import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.Setting

/**
 * Builds the ordered command list from getBuffers1 and sends it over the write path (isRead
 * false).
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
    // An empty list reports COMPLETED with an empty payload at once. getBuffers1 never returns an
    // empty list because it always adds a Request command.
    if (size > 0) {
        callback(CommandResult.InProgress)
        if (isRead) {
            SocketHelperCommon().sendCommand(false, this[0]) { result ->
                when (result) {
                    is CommandResult.Failure -> {
                        // A failure stops the chain without removing the head, so the list still
                        // holds the unanswered command and all after it.
                        callback(result)
                    }

                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }

                    is CommandResult.Success -> {
                        val data = decode(result.data).check(isSuccess = true)
                        // size still counts the command just answered. With 3 queued, the caller
                        // sees 3, 2, 1, then COMPLETED with 0.
                        callback(CommandResult.Success(data, size, SendingStatus.ONGOING))
                        if (size > 0)
                            // A command is removed only after its reply, and the next is sent from
                            // this callback, so sends never overlap.
                            removeAt(0)
                        if (size == 0) {
                            callback(CommandResult.Success(data, 0, SendingStatus.COMPLETED))
                        } else {
                            iterate1(isRead, callback)
                        }
                    }

                }
            }
        } else {
            SocketHelperCommon().sendCommandForWrite(this[0]) {
                when (it) {
                    is CommandResult.Failure -> {
                        callback(it)
                    }

                    CommandResult.InProgress -> {
                        callback(CommandResult.InProgress)
                    }

                    is CommandResult.Success -> {
                        val data = decode(it.data).check(isSuccess = true)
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

fun HashMap<String, String>.getBuffers1(timeSource: Int?): ArrayList<ByteArray> {
    val buffers = ArrayList<ByteArray>()
    // HashMap keeps no insertion order. The sending order is the reverse of its iteration order,
    // not the order entries were put in.
    for (key in keys.reversed()) {
        val sb = StringBuilder()
        when {
            // The project name and keys containing AREA_PORT or AREA_IP go under
            // SendInformationProjectName with that marker removed, e.g. "XAREA_IP" becomes "X".
            // AREA_PORT is tested first.
            key == Config.ProjectName.key -> buffers.add(
                encode(sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                )
            )

            key.contains("AREA_PORT") -> buffers.add(
                encode(sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key.replace("AREA_PORT",""))
                    .append("=")
                    .append(this[key])
                )
            )

            key.contains("AREA_IP") -> buffers.add(
                encode(sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationProjectName.value)
                    .append(Setting.Separator.value)
                    .append(key.replace("AREA_IP",""))
                    .append("=")
                    .append(this[key])
                )
            )

            // The Request entry is skipped here. Its map value is ignored, and it is sent as 1
            // after all other keys.
            key != Config.Request.key -> buffers.add(
                encode(sb
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.SendInformationTC.value)
                    .append(Setting.Separator.value)
                    .append(key)
                    .append("=")
                    .append(this[key])
                )
            )
        }

    }
    if(keys.contains(Config.Request.key)) {
        buffers.add(
            encode(StringBuilder()
                .append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.SendInformationProjectName.value)
                .append(Setting.Separator.value)
                .append(Config.Request.key)
                .append("=")
                .append(1)
            )
        )
    }
    // Always added, so even an empty map yields one command.
    buffers.add(
        encode(StringBuilder()
            .append(Setting.UnlockCode.value)
            .append(Setting.Separator.value)
            .append(Setting.SendInformationTC.value)
            .append(Setting.Separator.value)
            .append(Config.Request.key)
            .append("=")
            .append(1)
        )
    )

    // The time source goes to DeviceConfigTC, followed by its own Request=1. Restart is queued
    // last, after every other command.
    if (timeSource != null) {
        buffers.add(
            encode(StringBuilder()
                .append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.DeviceConfigTC.value)
                .append(Setting.Separator.value)
                .append(Config.TimeSource.key)
                .append("=")
                .append(timeSource)
            )
        )
        buffers.add(
            encode(StringBuilder()
                .append(Setting.UnlockCode.value)
                .append(Setting.Separator.value)
                .append(Setting.DeviceConfigTC.value)
                .append(Setting.Separator.value)
                .append(Config.Request.key)
                .append("=")
                .append(1)
            )
        )
        buffers.add(
            encode(
                StringBuilder()
                    .append(Setting.UnlockCode.value)
                    .append(Setting.Separator.value)
                    .append(Setting.Restart.value)
            )
        )
    }

    for (i in buffers) {
    }

    return buffers
}
