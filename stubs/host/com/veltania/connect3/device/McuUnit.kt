// Stand-in for a GridKey MCU unit, the device the app reads and configures over UDP
// (helper/SocketHelper*.kt), which these machines lack. It answers on this machine's loopback.
package com.veltania.connect3.device

import com.veltania.connect3.BuildConfig
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataMonitoring
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.CommonData
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.Data
import com.veltania.connect3.model.FeederData
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.IpAddress
import com.veltania.connect3.model.MCUIdentification
import com.veltania.connect3.model.Measurement
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.Setting
import org.junit.rules.ExternalResource
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * A unit at Setting.DeviceIp:DevicePort. Each datagram `<UnlockCode> <group>[ <key>?| <key>=<value>]`
 * gets one reply, sent back to its source: a read `<key>=<value>\n`, a write stores the value and
 * replies the same way, InformationTC / UnitStatusTC / MeasurementTC, `GPSData 00001?` and
 * `SendInstallationType 00001=1` a frame with its fields at the offsets the app's parsers read,
 * Restart and Reset `OK\n`. Values sit in three maps keyed by the 5-digit keys, one per set of
 * groups that share keys: [info], [device] and [config] (see [bank]).
 * Use it as a JUnit rule (`@get:Rule val unit = McuUnit(106)`) or through start() and stop().
 */
class McuUnit(
    hardware: Int = 318, cableSmart: Boolean = true, role: Int = if (hardware == 106) 5 else 0,
    sensors: List<Int> = emptyList(),
) : ExternalResource() {

    /** The unit's Wi-Fi network: "MCU_" and 12 characters. */
    val ssid = "MCU_" + "$hardware".padStart(12, '0')

    /** InfoTC and SendInstallationType: identity, role (the installation type), DNO name, SD card and comms status. */
    val info: MutableMap<String, String> = ConcurrentHashMap(mapOf(
        MCUIdentification.FACTORY_HARDWARE_IDENTITY.key to "$hardware",
        MCUIdentification.FACTORY_MCU_ROLE.key to "$role",
        Config.DNOName.key to "SSEN",
        Config.SDCardTest.key to "1",
        Config.CommsStatus.key to "1",
    ))

    /** DeviceConfigTC and CommsTC: time source, data-centre IP, comms technology, Wi-Fi. */
    val device: MutableMap<String, String> = ConcurrentHashMap(mapOf(
        Config.TimeSource.key to "0",
        Config.IpAddress.key to IpAddress.GridKey_Data_Centre.key,
        Config.CommsTechnology.key to "8",
        Config.SSID.key to ssid,
        Config.WiFiAP.key to "1",
    ))

    /** The other groups: names, sensor types (SensorTypeCode), fuse ratings, position, project and site details, advanced measurements. */
    val config: MutableMap<String, String> = ConcurrentHashMap<String, String>().apply {
        put(Config.ProjectName.key, "PROJECT1")
        put(Config.ReportingPeriod.key, "30")
        put(Config.SubAssertName.key, "Substation 1")
        put(Config.SubDesc.key, "Loopback test unit")
        put(Config.TransformerRating.key, "0500")
        put(Config.Latitude.key, "51.5074")
        put(Config.Longitude.key, "-0.1278")
        FeederData.entries.forEachIndexed { k, it -> put(it.key, "Feeder ${k + 1}") }
        CSFeederDataNaming.entries.forEachIndexed { j, it -> put(it.key, "Feeder ${j / 3 + 1}") }
        CSFeederDataPhase.entries.forEachIndexed { j, it -> put(it.key, "${j % 3 + 1}") }
        CSFeederDataMonitoring.entries.forEach { put(it.key, ChannelType.Feeder.value) }
        CSFeederDataCircuitNumber.entries.forEachIndexed { j, it -> put(it.key, "${j / 3 + 1}") }
        FuseRatingData.entries.forEach { put(it.value, "400") }
        // Manifold and feeder-active flags: sensors 1..6 read 01, 10, 00, 01, 10, 00
        SensorTypeCode.entries.forEachIndexed { i, it -> put(it.value, if (i / 2 % 3 == 1 - i % 2) "1" else "0") }
        Data.entries.forEach { put(it.value, if (it == Data.BussbarFrequency) "50.0" else "2.5") }
        // The channels (1 to 6) in sensors: their three circuits are of the Sensor channel type, feeder-active sensors.
        sensors.forEach { c ->
            (0..2).forEach { put(CSFeederDataMonitoring.entries[3 * c - 3 + it].key, ChannelType.Sensor.value) }
            put(SensorTypeCode.entries[2 * c - 2].value, "0")
            put(SensorTypeCode.entries[2 * c - 1].value, "1")
        }
    }

    var icdVersion = if (cableSmart) "00.010" else "00.003"
    var operator = "Example Mobile"
    var softwareIdentity = "GK-MCU$hardware"
    var softwareRevision = "R01.05"
    var signal = 18
    var gsm = "1"
    var dc = "1"
    var temperature = 21.5f
    /** Per busbar phase: voltage (L3 under 200, which the app shows red), line voltage, angle, current, active, reactive and apparent power. */
    val busbar = Array(3) { floatArrayOf(if (it == 2) 195f else 230f, 400f, 5f, 10f, 2300f, 100f, 2302f) }
    /** Per feeder: neutral current, then per phase angle (of current to voltage), current, active, reactive and apparent power, power factor. */
    val feeders = Array(6) { k ->
        floatArrayOf(1f) + (0..2).flatMap { listOf(5f, 10f * (k + 1), 2300f * (k + 1), 100f, 2302f * (k + 1), 0.99f) }
    }

    /** Every command received, as text. */
    val commands: MutableList<String> = CopyOnWriteArrayList()
    /** Commands it holds for are logged but get no reply, as when a reply is lost or the unit stops answering. */
    @Volatile var unanswered: (String) -> Boolean = { false }

    private var socket: DatagramSocket? = null
    private var thread: Thread? = null

    fun start(): McuUnit {
        val socket = DatagramSocket(null).apply {
            reuseAddress = true
            bind(InetSocketAddress(InetAddress.getByName(Setting.DeviceIp.value), Setting.DevicePort.value.toInt()))
        }
        this.socket = socket
        thread = thread(isDaemon = true, name = "McuUnit") {
            try {
                while (true) {
                    val packet = DatagramPacket(ByteArray(BuildConfig.BYTES), BuildConfig.BYTES)
                    socket.receive(packet)
                    val command = String(packet.data, 0, packet.length)
                    commands += command
                    if (!unanswered(command)) answer(command)?.let { socket.send(DatagramPacket(it, it.size, packet.socketAddress)) }
                }
            } catch (e: SocketException) {
                if (!socket.isClosed) throw e
            }
        }
        return this
    }

    /** Closes the port: the app's next command then fails at once, as with no unit on the network. */
    fun stop() {
        socket?.close()
        thread?.join(1000)
        socket = null
    }

    override fun before() {
        start()
    }

    override fun after() {
        stop()
    }

    operator fun get(group: Setting, key: String) = bank(group)[key]

    operator fun set(group: Setting, key: String, value: String) {
        bank(group)[key] = value
    }

    /** The map a group reads and writes: the app reads fuse ratings, position and names under other groups than it writes them. */
    fun bank(group: Setting) = when (group) {
        Setting.InfoTC, Setting.SendInstallationType -> info
        Setting.DeviceConfigTC, Setting.CommsTC -> device
        else -> config
    }

    private fun answer(command: String): ByteArray? {
        val prefix = Setting.UnlockCode.value + Setting.Separator.value
        if (!command.startsWith(prefix)) return null
        val rest = command.removePrefix(prefix)
        val group = groups.firstOrNull { it.value == rest.substringBefore(Setting.Separator.value) }
            ?: return "Invalid Point Number\n".toByteArray()
        val arg = rest.substringAfter(Setting.Separator.value, "")
        val key = arg.substringBefore("=").removeSuffix(Setting.Query.value)
        if ("=" in arg) bank(group)[key] = arg.substringAfter("=")
        return when {
            group == Setting.InformationTC || group == Setting.UnitStatusTC -> infoFrame(group)
            group == Setting.MeasurementTC -> measurementFrame()
            group == Setting.GPSData -> frame(group) {
                text(DATA + Config.Latitude.index, config[Config.Latitude.key], Config.Latitude.offset)
                text(DATA + Config.Longitude.index, config[Config.Longitude.key], Config.Longitude.offset)
            }
            group == Setting.SendInstallationType && key == Config.Request.key -> frame(group) {
                text(DATA + Config.GetMCUHWVersion.index, info[MCUIdentification.FACTORY_HARDWARE_IDENTITY.key], Config.GetMCUHWVersion.offset)
                number(DATA + Config.InstallationType.index, info[Config.InstallationType.key], Config.InstallationType.offset)
            }
            group == Setting.Restart || group == Setting.Reset -> "OK\n".toByteArray()
            else -> "$key=${bank(group)[key] ?: "0"}\n".toByteArray()
        }
    }

    /** Text fields read from the decoded reply (CommonData) are padded with spaces, byte fields (Helper.byteArrayTo*) with NULs. */
    private fun header(group: Setting, fill: ByteArray.() -> Unit) = frame(group) {
        text(CommonData.DNOName.index, info[Config.DNOName.key], CommonData.DNOName.offset, ' ')
        text(CommonData.GSMStatus.index, gsm, CommonData.GSMStatus.offset)
        text(CommonData.DCCommStatus.index, dc, CommonData.DCCommStatus.offset)
        text(CommonData.SignalQuality.index, "%02d".format(signal), CommonData.SignalQuality.offset)
        text(CommonData.ICDVersion.index, icdVersion, CommonData.ICDVersion.offset)
        text(RECEIVER + CommonData.UpTime.index, SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Date()), CommonData.UpTime.offset)
        fill()
    }

    private fun infoFrame(group: Setting) = header(group) {
        text(RECEIVER + CommonData.SignalTitle.index, operator, CommonData.SignalTitle.offset, ' ')
        text(RECEIVER + CommonData.SoftIDN.index, softwareIdentity, CommonData.SoftIDN.offset, ' ')
        text(RECEIVER + CommonData.SoftREV.index, softwareRevision, CommonData.SoftREV.offset, ' ')
        number(DATA + Config.ReportingPeriod.index, config[Config.ReportingPeriod.key], Config.ReportingPeriod.offset)
        text(DATA + Config.SubAssertName.index, config[Config.SubAssertName.key], Config.SubAssertName.offset)
        text(DATA + Config.SubDesc.index, config[Config.SubDesc.key], Config.SubDesc.offset)
        number(DATA + Config.TransformerRating.index, config[Config.TransformerRating.key], Config.TransformerRating.offset)
        FeederData.entries.forEach { text(DATA + it.index, config[it.key], it.offset) }
        CSFeederDataNaming.entries.forEach { text(DATA + it.index, config[it.key], it.offset) }
        CSFeederDataPhase.entries.forEach { number(DATA + it.index, config[it.key], it.offset) }
        CSFeederDataMonitoring.entries.forEach { number(DATA + it.index, config[it.key], it.offset) }
        // Circuit numbers are written as hex ("0A" is circuit 10).
        CSFeederDataCircuitNumber.entries.forEach { number(DATA + it.index, config[it.key]?.trim()?.toIntOrNull(16)?.toString(), it.offset) }
    }

    /** Little-endian float32 values. */
    private fun measurementFrame() = header(Setting.MeasurementTC) {
        float(DATA + CommonData.Temp.index, temperature)
        listOf(Measurement.bL1, Measurement.bL2, Measurement.bL3).forEachIndexed { p, m ->
            busbar[p].forEachIndexed { i, v -> float(DATA + m.index + 4 * i, v) }
        }
        listOf(Measurement.af1, Measurement.af2, Measurement.af3, Measurement.af4, Measurement.af5, Measurement.af6)
            .forEachIndexed { k, m -> feeders[k].forEachIndexed { i, v -> float(DATA + m.index + 4 * i, v) } }
    }

    /** The app accepts a frame only when it holds the group's text: it goes after the fields. */
    private fun frame(group: Setting, fill: ByteArray.() -> Unit) = ByteArray(GROUP_AT).apply(fill) + group.value.toByteArray()

    private fun ByteArray.text(at: Int, value: String?, length: Int, pad: Char = '\u0000') =
        value.orEmpty().padEnd(length, pad).take(length).forEachIndexed { i, c -> this[at + i] = c.code.toByte() }

    /** A decimal value as a little-endian number of length bytes. */
    private fun ByteArray.number(at: Int, value: String?, length: Int) {
        val number = value?.trim()?.toIntOrNull() ?: 0
        for (i in 0 until length) this[at + i] = (number shr 8 * i).toByte()
    }

    private fun ByteArray.float(at: Int, value: Float) {
        ByteBuffer.wrap(this, at, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value)
    }

    private companion object {
        /** Helper.byteArrayTo* add it to every index. */
        const val DATA = Constant.DATA_START_OFFSET
        /** The parsers read some CommonData fields from the reply text after CommonData.START. */
        val RECEIVER = CommonData.START.index
        const val GROUP_AT = 700
        val groups = listOf(
            Setting.InformationTC, Setting.MeasurementTC, Setting.UnitStatusTC, Setting.AdvaceMeasurementTC,
            Setting.SendInformationTC, Setting.SendInformationProjectName, Setting.SendInstallationType,
            Setting.DeviceConfigTC, Setting.InfoTC, Setting.CommsTC, Setting.GPSData, Setting.FuseRating,
            Setting.Restart, Setting.Reset,
        )
    }
}
