/*
 * Shows live busbar and feeder measurements, together with signal, comms status, uptime and unit
 * temperature, in a basic or a detailed layout chosen by the isBasic argument. A fixed-rate Timer
 * runs the action lambda, which polls the unit through master.loadUDPDataOldTry. Each success
 * replaces master, rebuilds master.tables and redraws on the UI thread, while repeated failures up
 * to Constant.MAX_TRIES stop polling and show an error. onResume goes straight to getMeasurement,
 * but the refresh button first fetches the DNO name and the IP address. Info requests made while a
 * call is ongoing are queued as HomeActivity.pendingAction and carried out after the next
 * successful poll.
 */
package com.veltania.connect3.ui.screen.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMeasurementBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.formatDateTime
import com.veltania.connect3.helper.getColor
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.makeInt
import com.veltania.connect3.helper.makeLong
import com.veltania.connect3.helper.makeString
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.setBar
import com.veltania.connect3.helper.setStatus
import com.veltania.connect3.helper.interval
import com.veltania.connect3.helper.loadData
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.model.Cell
import com.veltania.connect3.model.CellType
import com.veltania.connect3.model.Data
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.Table
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.scheduleAtFixedRate

/**
 * Acts as the host HomeActivity's actionListener once init runs, and as the click listener of
 * btnRefresh. master is replaced inside loader callbacks and read on the UI thread by
 * setConfigData.
 */
class MeasurementFragment : Fragment(), ActionListener, View.OnClickListener {

    /**
     * Assigned in onCreateView. setConfigData, which onStart and poll callbacks reach,
     * dereferences it, so any call before the view is inflated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMeasurementBinding
    private var isTimerRunning = false
    /**
     * Captured in onCreate only when the host is a HomeActivity. If it stays null, the visibility
     * guards below suppress every dialog and error message, and createTable's parentActivity!!
     * means that path needs a HomeActivity host.
     */
    private var parentActivity: HomeActivity? = null
    /**
     * Holds the latest readings and the tables built from them. It starts as a default
     * MasterModel, receives dnoName, ipAddress and the values parsed by setResponse, and each
     * successful poll replaces the whole object (master = it.data).
     */
    private var master = MasterModel()
    val TAG = "MeasurementFragment"
    /**
     * Reset to 1 after each successful DNO name, IP address or poll result.
     */
    private var retryCounter = 1
    /**
     * Counts consecutive failed polls starting from 1. The action's Failure branch compares it
     * with Constant.MAX_TRIES, and every successful poll resets it to 1.
     */
    private var retryUDPCounter = 1
    /**
     * Collects the message of every failed poll. Only the first message is shown, once
     * retryUDPCounter reaches MAX_TRIES, and the list is emptied after that. A successful poll
     * does not empty it.
     */
    var listOfErrors = arrayListOf<String>()
    /**
     * A non-daemon Timer named "Measure". A cancelled java.util.Timer cannot schedule again, so
     * startTimer builds a fresh one on every start.
     */
    private var timer = Timer("Measure", false)
    /**
     * The body of each timer tick. It runs with the TimerTask as receiver, which lets it call
     * cancel(). It stays empty until refresh() assigns it, so a timer started before that runs a
     * no-op every interval.
     */
    private var action: TimerTask.() -> Unit = {}
    /**
     * Argument key for isBasic. Because it is an instance field, newInstance reads it through the
     * instance it is building.
     */
    private val key = "isBasic"

    /**
     * Only btnRefresh is handled. The click stops polling, then, after a 500 ms pause on a
     * background thread, restarts the whole chain: getDNOName, then getIpAddressDataNew, then
     * getMeasurement, which ends in startTimer.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnRefresh -> {
                // This visibility guard recurs throughout the file. The host must be a
                // HomeActivity that is not finishing, and the fragment must be added, visible and
                // menu-visible; otherwise no dialog or message is touched.
                if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                    showProgress(true)
                }
                // The old Timer is stopped before the chain restarts. The chain ends in
                // startTimer, which overwrites the timer field without cancelling the previous
                // Timer.
                stopTimer()
                runBackground {
                    // Sleeps on the background thread, not on the UI thread.
                    wait(500)
                    getDNOName()
                }
            }
        }
    }

    companion object {
        /**
         * Stores isBasic in the arguments. onCreate reads it back with true as the default, so a
         * fragment created without this factory shows the basic layout.
         */
        fun newInstance(isBasic: Boolean): MeasurementFragment {
            val measurementFragment = MeasurementFragment()
            val args = Bundle()
            args.putBoolean(measurementFragment.key, isBasic)
            measurementFragment.arguments = args
            return measurementFragment
        }
    }

    /**
     * true selects table positions 0 and 1 and hides the unit-temperature panel. false selects
     * positions 2 and 3 and, for units above ICD003, also turns on the streamed load in
     * getMeasurement and the createTableforUniqueICD layout.
     */
    private var isBasic = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isBasic = it.getBoolean(key, true)
        }
        activity?.let {
            if (it is HomeActivity) {
                parentActivity = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false; the fragment manager adds the returned root to container.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_measurement, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is enabled and bound to this fragment's lifecycle through addCallback(this,
        // …). Back presses therefore go to the host's onBackPressed while the fragment is at least
        // started, and the registration is dropped when the fragment is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                parentActivity?.onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs before the click listener is set. For non-demo sessions it only prepares the
        // action lambda; loading actually starts in onResume.
        init()
        addListener()
    }

    private fun init() {
        // Makes this fragment the receiver of the host's ActionListener callbacks, such as
        // onInfoClick.
        parentActivity?.actionListener = this
        // Demo sessions disable the refresh button at Constant.DISABLE_VIEW_ALPHA and never assign
        // action, so any timer tick would do nothing. onResume and onPause also skip their timer
        // work in demo mode.
        if (SessionManager.isDemo) {
            binding.btnRefresh?.isEnabled = false
            binding.btnRefresh?.alpha = Constant.DISABLE_VIEW_ALPHA
        } else {
            // Only assigns the tick body. Scheduling happens later, in startTimer.
            refresh()
        }
    }

    override fun onStart() {
        super.onStart()
        // Renders whatever master holds before onResume starts loading. On the first start that is
        // the default MasterModel(), so value cells show the fallback "0.0", or blank in demo
        // mode.
        setConfigData()
    }

    private fun addListener() {
        binding.btnRefresh.setOnClickListener(this)
    }

    /**
     * Parses one streamed line of the form key=value from getMeasurement's ONGOING results. Keys
     * are matched with contains, so the first key in this order that appears anywhere in the line
     * wins. THD lines fill THDVoltage[0], [1] or [2], and the frequency line fills Frequency[1]; a
     * line ending "=49.98" stores 49.98.
     */
    private fun setResponse(data: String) {
        try {
            if (data.contains(Data.BussbarTHD1.value)) {
                master.THDVoltage[0] = data.substringAfter('=').toDouble()
            } else if (data.contains(Data.BussbarTHD2.value)) {
                master.THDVoltage[1] = data.substringAfter('=').toDouble()
            } else if (data.contains(Data.BussbarTHD3.value)) {
                master.THDVoltage[2] = data.substringAfter('=').toDouble()
            } else if (data.contains(Data.BussbarFrequency.value)) {
                master.Frequency[1] = data.substringAfter('=').toDouble()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Updates the status strip: the signal bar from master.signal.level, the comms icon tinted in
     * MULTIPLY mode with the colour resource from SessionManager.led.setStatus(), and the uptime
     * text. It runs on every render and after every failed poll, so the strip keeps updating while
     * polls fail.
     */
    private fun setBarTime() {
        // Returns early when the included status layout is absent from the binding.
        if (binding.msrST == null) {
            return
        }

        try {
            master.signal.level.setBar(
                binding.msrST.ivGSMSignal,
                binding.msrST.tvGSMSignalValue,
                binding.msrST.clGSMSignal
            )
            // activity!! throws when the fragment is detached. The catch below prints that
            // exception and leaves the strip as it was.
            binding.msrST.ivCommsStatus?.setColorFilter(
                ContextCompat.getColor(
                    activity!!,
                    SessionManager.led.setStatus()
                ), android.graphics.PorterDuff.Mode.MULTIPLY
            )
            binding.msrST.tvTimeValue?.text = master.upTime.formatDateTime()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Full redraw: status strip, temperature panel, a rebuild of master.tables from master's data,
     * and then two of those tables inflated into tlBusBar and tlFeeder. It must run on the UI
     * thread, so poll callbacks post it through runOnUiThread.
     */
    private fun setConfigData() {
        setBarTime()
        // The unit-temperature panel is shown only in the detailed layout.
        binding.msgTemp?.clRootUnitTemp?.setVisibility(if (isBasic) View.GONE else View.VISIBLE)
        // getString needs an attached fragment. When the guard fails, the same label is built from
        // a literal string instead.
        if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            binding.msgTemp?.tvUnitTemp?.text = getString(
                R.string.tvUnitTemp,
                master.tempUnit.check(remove = true)
            )
        } else {
            binding.msgTemp?.tvUnitTemp?.text =
                "Unit Temp (${master.tempUnit.check(remove = true)})"
        }
        // Demo mode shows a blank temperature instead of a value.
        binding.msgTemp?.tvTemp?.text =
            if (SessionManager.isDemo) "" else master.tempValue.makeString()

        // The builder chosen here decides the table shapes. Both builders add four tables in the
        // same order (short busbar, feeder, detailed busbar, detailed feeder), and the positions
        // used below depend on that order.
        if (master.isAboveICD003() && !isBasic) {
            createTableforUniqueICD()
        } else {
            createTable()
        }

        // Each table is drawn into two parallel TableLayouts. Cells flagged isHeader go into a row
        // of tlHeader and all other cells into the matching row of tlData, so row i of both
        // layouts describes the same quantity. Both layouts are emptied first, so repeated polls
        // do not stack rows.
        if (binding.tlBusBar != null) {
            val tableLayout = binding.tlBusBar
            val tl = tableLayout?.tlData
            val hl = tableLayout?.tlHeader
            hl?.removeAllViews()
            tl?.also {
                it.removeAllViews()
                it.setStretchAllColumns(true)
                it.isColumnShrinkable(0)
            }

            // Basic reads the short busbar table at index 0; detailed reads the 9- or 11-row table
            // at index 2. The size check skips drawing when fewer tables exist.
            val position = if (isBasic) 0 else 2
            if (master.tables.size > position) {
                for (row in master.tables[position].data) {
                    val headerRow = TableRow(requireContext())
                    val dataRow = TableRow(requireContext())
                    for (cell in row) {
                        val view = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_header, null)
                        view?.findViewById<TextView>(R.id.tvHeader)?.text =
                            cell.data.check()

                        context?.apply {
                            view?.setBackgroundResource(cell.res)
                            // Cells with the grey bordered background get light grey text; every
                            // other background gets black text.
                            if (cell.res == R.drawable.back_grey_with_border) {
                                view?.findViewById<TextView>(R.id.tvHeader)
                                    ?.setTextColor(resources.getColor(R.color.light_grey))
                            } else {
                                view?.findViewById<TextView>(R.id.tvHeader)
                                    ?.setTextColor(resources.getColor(R.color.black))
                            }
                        }

                        // Every row adds a TableRow to both layouts, even when one of them stays
                        // empty, which keeps the two layouts' row counts equal.
                        if (cell.isHeader) {
                            headerRow.addView(view)
                        } else {
                            dataRow.addView(view)
                        }
                    }
                    tl?.addView(dataRow)
                    hl?.addView(headerRow)
                }
            }
        }

        if (binding.tlFeeder != null) {
            val tableLayout = binding.tlFeeder
            val tl = tableLayout?.tlData
            val hl = tableLayout?.tlHeader
            hl?.removeAllViews()
            tl?.also {
                it.removeAllViews()
                it.setStretchAllColumns(true)
                it.isColumnShrinkable(0)
            }

            // Feeder table at index 1 in basic and 3 in detailed, drawn exactly like the busbar
            // table above.
            val position = if (isBasic) 1 else 3
            if (master.tables.size > position) {
                for (row in master.tables[position].data) {
                    val headerRow = TableRow(requireContext())
                    val dataRow = TableRow(requireContext())
                    for (cell in row) {
                        val view = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_header, null)
                        view?.findViewById<TextView>(R.id.tvHeader)?.text =
                            cell.data.check()

                        context?.apply {
                            view?.setBackgroundResource(cell.res)
                            if (cell.res == R.drawable.back_grey_with_border) {
                                view?.findViewById<TextView>(R.id.tvHeader)
                                    ?.setTextColor(resources.getColor(R.color.light_grey))
                            } else {
                                view?.findViewById<TextView>(R.id.tvHeader)
                                    ?.setTextColor(resources.getColor(R.color.black))
                            }
                        }

                        if (cell.isHeader) {
                            headerRow.addView(view)
                        } else {
                            dataRow.addView(view)
                        }
                    }
                    tl?.addView(dataRow)
                    hl?.addView(headerRow)
                }
            }
        }
    }

    /**
     * Rebuilds master.tables from scratch when the unit is not above ICD003 or the layout is
     * basic. Each table is a list of rows of Cell(text, background, isHeader). Missing or short
     * data falls back to "0.0", or blank in demo mode, so the grids keep their shape whatever
     * arrives.
     */
    private fun createTable() {
        // Cleared first so the four adds below land at indexes 0 to 3 every time.
        master.tables.clear()

        ArrayList<ArrayList<Cell>>().run {
            var bbData = arrayListOf<Double>()

            // An empty bbData.value keeps the local empty list, and every value cell then takes
            // the fallback.
            if (master.bbData.value.isNotEmpty())
                bbData = master.bbData.value

            // Two rows of four columns: a header row with L1 to L3, then one value row.
            for (r in 0 until 2) {
                val row = arrayListOf<Cell>()
                for (c in 0 until 4) {
                    if (r == 0) {
                        if (c == 0) {
                            row.add(Cell("Busbar(V)", R.drawable.back_grey_with_border))
                        } else {
                            row.add(Cell("L$c", R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            row.add(Cell("", R.drawable.back_white_with_border))
                        } else {
                            // Column c reads bbData[c] directly, so L1 shows index 1 and index 0
                            // is never displayed. With bbData [x, 230.1, 229.8, 231.0] the row
                            // reads 230.1, 229.8 and 231.0.
                            if (bbData.size > 0 && c in 0 until bbData.size) {
                                val value = Helper.roundOffDouble(bbData[c], 1)
                                row.add(
                                    Cell(
                                        value.makeString(),
                                        Helper.roundOffDouble(bbData[c], 1).getColor()
                                    )
                                )
                            } else {
                                // Missing values are drawn on a plain grey background, not through
                                // getColor.
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0", R.drawable.back_grey_with_border)
                                )
                            }
                        }
                    }
                }
                this.add(row)
            }

            master.tables.add(Table("Busbar(V)", this))
        }


        ArrayList<ArrayList<Cell>>().run {
            // MCU_106 gets a title column plus two feeder columns; other devices get six feeder
            // columns.
            val columns = if (GridKeyApp.connectedDevice == DeviceType.MCU_106)
                3
            else
                7

            var feeders = arrayListOf<Feeder>()
            // A non-demo MCU_106 uses only the first two entries of feederList, matching its two
            // data columns, so feederList must hold at least two entries here.
            if (GridKeyApp.connectedDevice == DeviceType.MCU_106 && !SessionManager.isDemo) {
                feeders.add(parentActivity!!.feederList[0])
                feeders.add(parentActivity!!.feederList[1])

            } else {
                feeders.addAll(parentActivity!!.feederList)
            }

            // A header row followed by six rows that alternate current and angle for L1, L2 and
            // L3.
            for (r in 0 until 7) {
                val row = arrayListOf<Cell>()
                for (c in 0 until columns) {
                    if (r == 0) {
                        if (c == 0) {
                            row.add(Cell("Feeder", R.drawable.back_grey_with_border, true))
                        } else {
                            row.add(Cell(c.toString(), R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            val title = when (r) {
                                1 -> "L1 (A)"
                                2 -> "L1 (Deg)"
                                3 -> "L2 (A)"
                                4 -> "L2 (Deg)"
                                5 -> "L3 (A)"
                                6 -> "L3 (Deg)"
                                else -> ""
                            }
                            row.add(Cell(title, R.drawable.back_white_with_border, true))
                        } else {
                            // bfData.values holds one list per feeder, read at column minus one.
                            // Within a feeder's list, index r is read for row r, so index 0 is not
                            // shown.
                            val feederData = master.bfData.values
                            val cData = c - 1
                            val data = if (feederData.size > 0 && cData in 0 until feederData.size)
                                feederData[cData]
                            else
                                arrayListOf()

                            if (data.size > 0 && r in 0 until data.size) {
                                // Feeders whose sensorType is NFU or ZeroOne show their value on a
                                // plain grey background. All other feeders get colouring from
                                // getColor.
                                if (feeders[cData]?.sensorType != SensorType.NFU.type && feeders[cData]?.sensorType != SensorType.ZeroOne.type) {
                                    val value = Helper.roundOffDouble(data[r], 1)
                                    // Odd rows are currents. Even rows are angles, which pass the
                                    // current from the row above as getColor's second argument;
                                    // for example, row 4 (L2 Deg) is coloured with data[3], the L2
                                    // current.
                                    row.add(
                                        Cell(
                                            value.makeString(),
                                            Helper.roundOffDouble(data[r], 1).getColor(
                                                when (r) {
                                                    1, 3, 5 -> CellType.Current
                                                    else -> CellType.PhaseAngle
                                                },
                                                when (r) {
                                                    1, 3, 5 -> null
                                                    else -> data[r - 1]
                                                }
                                            )
                                        )
                                    )
                                } else {
                                    val value = Helper.roundOffDouble(data[r], 1)
                                    row.add(Cell(value.makeString(), R.drawable.back_grey_with_border))
                                }
                            } else {
                                // The fallback still goes through getColor with the row's type, so
                                // missing feeder data gets the same background as a zero reading.
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0",
                                        0.0.getColor(
                                            when (r) {
                                                1, 3, 5 -> CellType.Current
                                                else -> CellType.PhaseAngle
                                            },
                                            when (r) {
                                                1, 3, 5 -> null
                                                else -> 0.0
                                            }
                                        )
                                    )
                                )

                            }
                        }
                    }
                }

                this.add(row)
            }
            master.tables.add(Table("Feeder", this))
        }

        ArrayList<ArrayList<Cell>>().run {
            // A header row plus eight quantity rows. phaseData[r] is read by row number, so index 0 of
            // each phase list is not shown.
            for (r in 0 until 9) {
                val row = arrayListOf<Cell>()
                for (c in 0 until 4) {
                    if (r == 0) {
                        if (c == 0) {
                            row.add(Cell("Busbar(V)", R.drawable.back_grey_with_border, true))
                        } else {
                            row.add(Cell("L$c", R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            val title = when (r) {
                                1 -> "Voltage (V)"
                                2 -> "Voltage L to L(V)"
                                3 -> "Phase Angle (Deg)"
                                4 -> "Current (A)"
                                5 -> "Active Power (kW)"
                                6 -> "Reactive Power (kVAR)"
                                7 -> "Apparent Power (kVA)"
                                8 -> "Power Factor"
                                else -> ""
                            }
                            row.add(Cell(title, R.drawable.back_white_with_border, true))
                        } else {
                            // Columns L1 to L3 read abData.values[0] to [2], one list per phase.
                            val data = master.abData.values
                            val cData = c - 1
                            val phaseData =
                                if (data.size > 0 && cData in 0 until data.size) data[cData] else arrayListOf()
                            // Short lists and NaN or infinite readings fall back to "0.0".
                            if (phaseData.size > 0 && r in 0 until phaseData.size && !phaseData[r].isInfinite() && !phaseData[r].isNaN()) {
                                // Rows 5 to 7 are divided by 1000 to match the kW, kVAR and kVA
                                // labels; for example, 12345.0 becomes 12.345 before
                                // roundOffDouble. The colour below is still chosen from the
                                // undivided value.
                                val value = Helper.roundOffDouble(
                                    when (r) {
                                        5, 6, 7 -> phaseData[r] / 1000
                                        else -> phaseData[r]
                                    }, 1
                                )
                                // Phase-angle row 3 is coloured against phaseData[4], the current
                                // of the same phase, so the list must hold that entry whenever row
                                // 3 is drawn.
                                row.add(
                                    Cell(
                                        value.makeString(),
                                        Helper.roundOffDouble(phaseData[r], 1).getColor(
                                            when (r) {
                                                1, 2 -> CellType.Voltage
                                                3 -> CellType.PhaseAngle
                                                4 -> CellType.Current
                                                else -> CellType.Other
                                            },
                                            when (r) {
                                                3 -> phaseData[4]
                                                else -> null
                                            }
                                        )
                                    )
                                )
                            } else {
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0",
                                        0.0.getColor(
                                            when (r) {
                                                1, 2 -> CellType.Voltage
                                                3 -> CellType.PhaseAngle
                                                4 -> CellType.Current
                                                else -> CellType.Other
                                            },
                                            when (r) {
                                                3 -> 0.0
                                                else -> null
                                            }
                                        )
                                    )
                                )
                            }
                        }
                    }
                }

                this.add(row)
            }

            master.tables.add(Table("Busbar(V)", this))
        }

        // Detailed feeder table of 22 rows in three blocks for L1, L2 and L3. Each block opens
        // with a repeat of the numbered header row (rows 0, 7 and 14), and row 21 holds the
        // neutral current.
        ArrayList<ArrayList<Cell>>().run {
            val columns = if (GridKeyApp.connectedDevice == DeviceType.MCU_106)
                3
            else
                7

            for (r in 0 until 22) {
                val row = arrayListOf<Cell>()
                for (c in 0 until columns) {
                    if (r == 0 || r == 7 || r == 14) {
                        if (c == 0) {
                            row.add(
                                Cell(
                                    if (r == 0) "Feeder" else "",
                                    R.drawable.back_grey_with_border,
                                    true
                                )
                            )
                        } else {
                            row.add(Cell(c.toString(), R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            val title = when (r) {
                                1 -> "L1 Current (A)"
                                2 -> "L1 (Deg)"
                                3 -> "L1 Active Power (kW)"
                                4 -> "L1 Reactive Power (kVAR)"
                                5 -> "L1 Apparent Power (kVA)"
                                6 -> "L1 Power Factor"

                                8 -> "L2 Current (A)"
                                9 -> "L2 (Deg)"
                                10 -> "L2 Active Power (kW)"
                                11 -> "L2 Reactive Power (kVAR)"
                                12 -> "L2 Apparent Power (kVA)"
                                13 -> "L2 Power Factor"

                                15 -> "L3 Current (A)"
                                16 -> "L3 (Deg)"
                                17 -> "L3 Active Power (kW)"
                                18 -> "L3 Reactive Power (kVAR)"
                                19 -> "L3 Apparent Power (kVA)"
                                20 -> "L3 Power Factor"

                                21 -> "Neutral Current"
                                else -> ""
                            }
                            row.add(Cell(title, R.drawable.back_white_with_border, true))
                        } else {
                            // afData.values holds one raw list per feeder. Each list is reordered
                            // into modifiedData so that modifiedData[r] is the value for row r.
                            val data = master.afData.values
                            val cData = c - 1
                            val tempData =
                                if (data.size > 0 && cData in 0 until data.size) data[cData] else arrayListOf()
                            val modifiedData = ArrayList<Double>()
                            // Lists shorter than 20 leave modifiedData empty, and the whole column
                            // falls back. The remap by row is: 1 current from raw 3, 2 angle from
                            // raw 2, 3 to 5 powers from raw 4 to 6 divided by 1000, and 6 power
                            // factor from raw 7. L2 and L3 repeat this pattern with raw 8 to 13
                            // and raw 14 to 19, and row 21 (neutral) takes raw 1.
                            if (tempData.size >= 20) {
                                modifiedData.add(tempData[0])
                                modifiedData.add(tempData[3])
                                modifiedData.add(tempData[2])
                                modifiedData.add(tempData[4] / 1000)
                                modifiedData.add(tempData[5] / 1000)
                                modifiedData.add(tempData[6] / 1000)
                                modifiedData.add(tempData[7])
                                // The 0.0 fillers at indexes 7 and 14, like index 0, sit under
                                // header rows that never read modifiedData. They keep every later
                                // index aligned with its row number.
                                modifiedData.add(0.0)

                                modifiedData.add(tempData[9])
                                modifiedData.add(tempData[8])
                                modifiedData.add(tempData[10] / 1000)
                                modifiedData.add(tempData[11] / 1000)
                                modifiedData.add(tempData[12] / 1000)
                                modifiedData.add(tempData[13])
                                modifiedData.add(0.0)

                                modifiedData.add(tempData[15])
                                modifiedData.add(tempData[14])
                                modifiedData.add(tempData[16] / 1000)
                                modifiedData.add(tempData[17] / 1000)
                                modifiedData.add(tempData[18] / 1000)
                                modifiedData.add(tempData[19])
                                modifiedData.add(tempData[1])
                            }

                            // Unlike the detailed busbar table, the displayed text and the colour
                            // both use the already-divided figures.
                            if (modifiedData.size > 0 && r in 0 until modifiedData.size && !modifiedData[r].isInfinite() && !modifiedData[r].isNaN()) {
                                val value = Helper.roundOffDouble(modifiedData[r], 1)
                                // Power-factor rows 6, 13 and 20 are coloured as CellType.Voltage.
                                // Angle rows 2, 9 and 16 pass the current from the row above as
                                // the second argument.
                                row.add(
                                    Cell(
                                        value.makeString(),
                                        Helper.roundOffDouble(modifiedData[r], 1).getColor(
                                            when (r) {
                                                1 -> CellType.Current
                                                2 -> CellType.PhaseAngle
                                                6, 13, 20 -> CellType.Voltage
                                                8, 15 -> CellType.Current
                                                9, 16 -> CellType.PhaseAngle
                                                21 -> CellType.Current
                                                else -> CellType.Other
                                            },
                                            when (r) {
                                                2, 9, 16 -> modifiedData[r - 1]
                                                else -> null
                                            }
                                        )
                                    )
                                )
                            } else {
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0",
                                        0.0.getColor(
                                            when (r) {
                                                1 -> CellType.Current
                                                2 -> CellType.PhaseAngle
                                                6, 13, 20 -> CellType.Voltage
                                                8, 15 -> CellType.Current
                                                9, 16 -> CellType.PhaseAngle
                                                21 -> CellType.Current
                                                else -> CellType.Other
                                            },
                                            when (r) {
                                                2, 9, 16 -> 0.0
                                                else -> null
                                            }
                                        )
                                    )
                                )
                            }
                        }
                    }
                }

                this.add(row)
            }
            master.tables.add(Table("Feeder", this))
        }
    }

    /**
     * Builds the same four tables, in the same order, for detailed layouts on units above ICD003.
     * The differences are: the short busbar fallback is coloured through getColor, feeders are not
     * filtered by sensor type, the detailed busbar adds THD Voltage and Frequency rows read from
     * abData.values indexes 9 and 10, and the detailed feeder table gains a fourth header row
     * before Neutral Current.
     */
    private fun createTableforUniqueICD() {
        // Cleared first so setConfigData's positions 0 to 3 hold here as well.
        master.tables.clear()

        ArrayList<ArrayList<Cell>>().run {
            var bbData = arrayListOf<Double>()

            if (master.bbData.value.isNotEmpty())
                bbData = master.bbData.value

            for (r in 0 until 2) {
                val row = arrayListOf<Cell>()
                for (c in 0 until 4) {
                    if (r == 0) {
                        if (c == 0) {
                            row.add(Cell("Busbar(V)", R.drawable.back_grey_with_border))
                        } else {
                            row.add(Cell("L$c", R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            row.add(Cell("", R.drawable.back_white_with_border))
                        } else {
                            if (bbData.size > 0 && c in 0 until bbData.size) {
                                val value = Helper.roundOffDouble(bbData[c], 1)
                                row.add(
                                    Cell(
                                        value.makeString(),
                                        Helper.roundOffDouble(bbData[c], 1).getColor()
                                    )
                                )
                            } else {
                                // Unlike createTable, a missing busbar value is coloured with
                                // 0.0.getColor() instead of a plain grey background.
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0", 0.0.getColor()
                                    )
                                )
                            }
                        }
                    }
                }
                this.add(row)
            }

            master.tables.add(Table("Busbar(V)", this))
        }


        ArrayList<ArrayList<Cell>>().run {
            val columns = if (GridKeyApp.connectedDevice == DeviceType.MCU_106)
                3
            else
                7

            for (r in 0 until 7) {
                val row = arrayListOf<Cell>()
                for (c in 0 until columns) {
                    if (r == 0) {
                        if (c == 0) {
                            row.add(Cell("Feeder", R.drawable.back_grey_with_border, true))
                        } else {
                            row.add(Cell(c.toString(), R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            val title = when (r) {
                                1 -> "L1 (A)"
                                2 -> "L1 (Deg)"
                                3 -> "L2 (A)"
                                4 -> "L2 (Deg)"
                                5 -> "L3 (A)"
                                6 -> "L3 (Deg)"
                                else -> ""
                            }
                            row.add(Cell(title, R.drawable.back_white_with_border, true))
                        } else {
                            // There is no sensorType check here and feederList is not read, so
                            // every feeder column gets getColor colouring.
                            val feederData = master.bfData.values
                            val cData = c - 1
                            val data = if (feederData.size > 0 && cData in 0 until feederData.size)
                                feederData[cData]
                            else
                                arrayListOf()
                            if (data.size > 0 && r in 0 until data.size) {
                                val value = Helper.roundOffDouble(data[r], 1)
                                row.add(
                                    Cell(
                                        value.makeString(),
                                        Helper.roundOffDouble(data[r], 1).getColor(
                                            when (r) {
                                                1, 3, 5 -> CellType.Current
                                                else -> CellType.PhaseAngle
                                            },
                                            when (r) {
                                                1, 3, 5 -> null
                                                else -> data[r - 1]
                                            }
                                        )
                                    )
                                )
                            } else {
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0",
                                        0.0.getColor(
                                            when (r) {
                                                1, 3, 5 -> CellType.Current
                                                else -> CellType.PhaseAngle
                                            },
                                            when (r) {
                                                1, 3, 5 -> null
                                                else -> 0.0
                                            }
                                        )
                                    )
                                )

                            }
                        }
                    }
                }

                this.add(row)
            }
            master.tables.add(Table("Feeder", this))
        }

        ArrayList<ArrayList<Cell>>().run {
            // A header row plus ten rows; rows 9 and 10 are THD Voltage and Frequency.
            for (r in 0 until 11) {
                val row = arrayListOf<Cell>()
                for (c in 0 until 4) {
                    if (r == 0) {
                        if (c == 0) {
                            row.add(Cell("Busbar(V)", R.drawable.back_grey_with_border, true))
                        } else {
                            row.add(Cell("L$c", R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            val title = when (r) {
                                1 -> "Voltage (V)"
                                2 -> "Voltage L to L(V)"
                                3 -> "Phase Angle (Deg)"
                                4 -> "Current (A)"
                                5 -> "Active Power (kW)"
                                6 -> "Reactive Power (kVAR)"
                                7 -> "Apparent Power (kVA)"
                                8 -> "Power Factor"
                                9 -> "THD Voltage (%)"
                                10 -> "Frequency (Hz)"
                                else -> ""
                            }
                            row.add(Cell(title, R.drawable.back_white_with_border, true))
                        } else {

                            // c is never 0 in this branch, so the test reduces to c != 2.
                            // Frequency therefore shows "-" under L1 and L3 and a value only under
                            // L2, from abData.values[1].
                            if (r == 10 && c != 0 && c != 2) {
                                row.add(
                                    Cell(
                                        "-", 0.0.getColor()
                                    )
                                )

                            } else {
                                val data = master.abData.values
                                val cData = c - 1

                                val phaseData =
                                    if (data.size > 0 && cData in 0 until data.size) data[cData] else arrayListOf()

                                // Unlike createTable, NaN and infinite values are not filtered in
                                // this table.
                                if (phaseData.size > 0 && r in 0 until phaseData.size) {
                                    // Rows 5 to 7 are divided by 1000. Frequency passes 2 as
                                    // roundOffDouble's second argument, and every other row passes
                                    // 1.
                                    val value = Helper.roundOffDouble(
                                        when (r) {
                                            5, 6, 7 -> phaseData[r] / 1000
                                            10 -> phaseData[r]
                                            else -> {
                                                if (phaseData.size > r && r != 10)
                                                    phaseData[r]
                                                else
                                                    0.0
                                            }
                                        }, if (r == 10) 2 else 1
                                    )
                                    // Here the colour result goes through makeInt() before it
                                    // becomes the Cell's background.
                                    row.add(
                                        Cell(
                                            value.makeString(),
                                            (if (phaseData.size > r) Helper.roundOffDouble(
                                                    phaseData[r],
                                                    1
                                                ).getColor(when (r) {
                                                    1, 2 -> CellType.Voltage
                                                    3 -> CellType.PhaseAngle
                                                    4 -> CellType.Current
                                                    else -> CellType.Other
                                                },
                                                when (r) {
                                                    3 -> phaseData[4]
                                                    else -> null
                                                }
                                            ) else 0.0.getColor(CellType.Other, null)).makeInt()
                                        )
                                    )
                                } else {
                                    row.add(
                                        Cell(
                                            if (SessionManager.isDemo) "" else "0.0",
                                            0.0.getColor(
                                                when (r) {
                                                    1, 2 -> CellType.Voltage
                                                    3 -> CellType.PhaseAngle
                                                    4 -> CellType.Current
                                                    else -> CellType.Other
                                                },
                                                when (r) {
                                                    3 -> 0.0
                                                    else -> null
                                                }
                                            )
                                        )
                                    )
                                }
                            }

                        }
                    }
                }

                this.add(row)
            }

            master.tables.add(Table("Busbar(V)", this))
        }

        // Rows 0, 7, 14 and 21 are header rows, and Neutral Current moves to row 22.
        ArrayList<ArrayList<Cell>>().run {
            val columns = if (GridKeyApp.connectedDevice == DeviceType.MCU_106)
                3
            else
                7

            for (r in 0 until 23) {
                val row = arrayListOf<Cell>()
                for (c in 0 until columns) {
                    if (r == 0 || r == 7 || r == 14 || r == 21) {
                        if (c == 0) {
                            row.add(
                                Cell(
                                    if (r == 0) "Feeder" else "",
                                    R.drawable.back_grey_with_border,
                                    true
                                )
                            )
                        } else {
                            row.add(Cell(c.toString(), R.drawable.back_grey_with_border))
                        }
                    } else {
                        if (c == 0) {
                            val title = when (r) {
                                1 -> "L1 Current (A)"
                                2 -> "L1 (Deg)"
                                3 -> "L1 Active Power (kW)"
                                4 -> "L1 Reactive Power (kVAR)"
                                5 -> "L1 Apparent Power (kVA)"
                                6 -> "L1 Power Factor"

                                8 -> "L2 Current (A)"
                                9 -> "L2 (Deg)"
                                10 -> "L2 Active Power (kW)"
                                11 -> "L2 Reactive Power (kVAR)"
                                12 -> "L2 Apparent Power (kVA)"
                                13 -> "L2 Power Factor"

                                15 -> "L3 Current (A)"
                                16 -> "L3 (Deg)"
                                17 -> "L3 Active Power (kW)"
                                18 -> "L3 Reactive Power (kVAR)"
                                19 -> "L3 Apparent Power (kVA)"
                                20 -> "L3 Power Factor"

                                22 -> "Neutral Current"
                                else -> ""
                            }
                            row.add(Cell(title, R.drawable.back_white_with_border, true))
                        } else {
                            val data = master.afData.values
                            val cData = c - 1

                            val tempData =
                                if (data.size > 0 && cData in 0 until data.size) data[cData] else arrayListOf()

                            val modifiedData = ArrayList<Double>()

                            // Same remap as in createTable, except that a 0.0 filler at index 21,
                            // under the extra header row, pushes the neutral current (raw 1) to
                            // index 22. The list therefore holds 23 values.
                            if (tempData.size >= 20) {
                                modifiedData.add(tempData[0])
                                modifiedData.add(tempData[3])
                                modifiedData.add(tempData[2])
                                modifiedData.add(tempData[4] / 1000)
                                modifiedData.add(tempData[5] / 1000)
                                modifiedData.add(tempData[6] / 1000)
                                modifiedData.add(tempData[7])
                                modifiedData.add(0.0)

                                modifiedData.add(tempData[9])
                                modifiedData.add(tempData[8])
                                modifiedData.add(tempData[10] / 1000)
                                modifiedData.add(tempData[11] / 1000)
                                modifiedData.add(tempData[12] / 1000)
                                modifiedData.add(tempData[13])
                                modifiedData.add(0.0)

                                modifiedData.add(tempData[15])
                                modifiedData.add(tempData[14])
                                modifiedData.add(tempData[16] / 1000)
                                modifiedData.add(tempData[17] / 1000)
                                modifiedData.add(tempData[18] / 1000)
                                modifiedData.add(tempData[19])

                                modifiedData.add(0.0)
                                modifiedData.add(tempData[1])
                            }

                            if (modifiedData.size > 0 && r in 0 until modifiedData.size && !modifiedData[r].isInfinite() && !modifiedData[r].isNaN()) {
                                val value = Helper.roundOffDouble(modifiedData[r], 1)
                                row.add(
                                    Cell(
                                        value.makeString(),
                                        Helper.roundOffDouble(modifiedData[r], 1).getColor(
                                            when (r) {
                                                1 -> CellType.Current
                                                2 -> CellType.PhaseAngle
                                                6, 13, 20 -> CellType.Voltage
                                                // Row 22, the neutral current, is coloured as
                                                // CellType.Current.
                                                8, 15, 22 -> CellType.Current
                                                9, 16 -> CellType.PhaseAngle
                                                else -> CellType.Other
                                            },
                                            when (r) {
                                                2, 9, 16 -> modifiedData[r - 1]
                                                else -> null
                                            }

                                        )
                                    )
                                )
                            } else {
                                row.add(
                                    Cell(
                                        if (SessionManager.isDemo) "" else "0.0",
                                        0.0.getColor(
                                            when (r) {
                                                1 -> CellType.Current
                                                2 -> CellType.PhaseAngle
                                                6, 13, 20 -> CellType.Voltage
                                                8, 15, 22 -> CellType.Current
                                                9, 16 -> CellType.PhaseAngle
                                                else -> CellType.Other
                                            },
                                            when (r) {
                                                2, 9, 16 -> 0.0
                                                else -> null
                                            }

                                        )
                                    )
                                )
                            }
                        }
                    }
                }

                this.add(row)
            }
            master.tables.add(Table("Feeder", this))
        }
    }

    /**
     * With isPb true, sets the message on the host's pbDialog and calls its action() extension on
     * the UI thread. With false, starts the rotate_clock animation on the host's ivReload view.
     * Nothing happens unless the guard holds, but the default message is looked up with getString
     * before the guard, so that default needs an attached fragment.
     */
    private fun showProgress(isPb: Boolean = false, message: String = getString(R.string.please_wait)) {
        if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            if (isPb) {
                parentActivity?.runOnUiThread {
                    parentActivity?.pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
                    parentActivity?.pbDialog.action()
                }
            } else {
                activity?.findViewById<ImageView>(R.id.ivReload)?.startAnimation(
                    AnimationUtils.loadAnimation(
                        requireContext(),
                        R.anim.rotate_clock
                    )
                )
            }
        }
    }

    /**
     * Counterpart of showProgress(true): calls pbDialog.action(true) on the UI thread under the
     * same guard, so it can be called from any thread. The ivReload animation started by
     * showProgress(false) is left alone.
     */
    private fun hideProgress() {
        if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            parentActivity?.runOnUiThread {
                parentActivity?.pbDialog.action(true)
            }
        }
    }

    /**
     * Assigns the tick body only; startTimer schedules it. Each tick marks a call as ongoing, runs
     * one loadUDPDataOldTry with Setting.MeasurementTC.value, and handles the result in the
     * callback.
     */
    private fun refresh() {

        // The lambda runs on the Timer's thread, so view work is posted with runOnUiThread. The
        // cancel() below is TimerTask.cancel on the current task.
        action = {
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.isCallOngoing = true
            }

            var time = Calendar.getInstance().timeInMillis
            master.loadUDPDataOldTry(Setting.MeasurementTC.value, false) {
                // InProgress is ignored; only Success and Failure change state.
                when (it) {
                    is CommandResult.InProgress -> {

                    }

                    is CommandResult.Success -> {
                        (activity as? HomeActivity)?.isCallOngoing = false
                        hideProgress()
                        retryCounter = 1
                        retryUDPCounter = 1
                        // Replaces the whole model. setConfigData then rebuilds master.tables from
                        // the new object.
                        master = it.data
                        activity?.runOnUiThread {
                            setConfigData()
                        }
                        // Runs after the redraw has been posted, so a queued info-screen request
                        // opens with the newly received master.
                        performPendingAction()
                    }

                    is CommandResult.Failure -> {
                        hideProgress()
                        listOfErrors.add(it.errorMessage)

                        // Trace with the counter starting at 1: failures 1 to MAX_TRIES-1 each
                        // increment it and show the retry message, and the MAX_TRIES-th failure
                        // stops polling and shows the first collected error. The counter is then
                        // reset to 0, not 1, so the next run tolerates one more failure before
                        // stopping, unless a success resets it to 1 first.
                        if (retryUDPCounter == Constant.MAX_TRIES) {
                            // Cancels this task, then the Timer itself; purge removes cancelled
                            // tasks from the Timer's queue.
                            cancel()
                            retryUDPCounter = 0
                            stopTimer()
                            timer.purge()
                            time = Calendar.getInstance().timeInMillis - time
                            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                if (listOfErrors.isNotEmpty()) Helper.showErrorMessage(
                                    listOfErrors.first(), activity!!
                                )
                            }
                            listOfErrors.clear()
                        } else if (retryUDPCounter < Constant.MAX_TRIES) {
                            retryUDPCounter++
                            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                showProgress(true, getString(R.string.please_wait_retry))
                            }
                            // Keeps the status strip updating between failed attempts.
                            activity?.runOnUiThread { setBarTime() }
                        }

                    }
                }
            }
        }
    }


    /**
     * When no call is ongoing, polling stops first and InfoActivity opens with master under
     * "extraModel". putExtra with a custom object requires MasterModel to be Parcelable or
     * Serializable.
     */
    override fun onInfoClick() {
        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
            // Queue the redirection to the info screen; it is performed once the ongoing call finishes.
            (activity as? HomeActivity)?.pendingAction = PendingAction.INFO_SCREEN_REDIRECTION
            return
        }

        stopTimer()
        startActivity(Intent(requireContext(), InfoActivity::class.java).putExtra("extraModel", master))
    }

    /**
     * Demo sessions skip this; onStop stops the timer in every case.
     */
    override fun onPause() {
        super.onPause()
        if (!SessionManager.isDemo)
            stopTimer()
    }

    /**
     * On every resume in a non-demo session: calls showProgress(true) when the guard holds, stops
     * any Timer left running, and calls getMeasurement directly, skipping the DNO name and IP
     * address lookups that the refresh button performs.
     */
    override fun onResume() {
        super.onResume()
        if (!SessionManager.isDemo) {
            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                showProgress(true)
            }
            // Calling stopTimer before getMeasurement keeps a single Timer alive, because
            // getMeasurement ends in startTimer, which replaces the timer field without cancelling
            // the old Timer.
            stopTimer()
            getMeasurement()
        }
    }

    /**
     * Blocks the calling thread. It is used in onClick's background block and between the DNO name
     * and IP address requests. An interrupt ends the sleep early, and the interrupt flag is set
     * again for the caller.
     */
    fun wait(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * First step of the refresh chain. It uses SessionManager.dnoName when that holds text;
     * otherwise it loads the name through SocketHelper and, on success, continues to
     * getIpAddressDataNew after 200 ms. A RETRYING failure only changes the dialog text. Any other
     * failure stops the timer, shows the error and ends the chain.
     */
    private fun getDNOName() {
        if (SessionManager.dnoName.isNullOrBlank() || SessionManager.dnoName.isNullOrEmpty()) {
            activity?.runOnUiThread{
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            SocketHelper.loadDNONameData {
                when (it) {
                    is CommandResult.InProgress -> {

                    }

                    is CommandResult.Success -> {
                        retryCounter = 1
                        master.dnoName = it.data
                        (activity as? HomeActivity)?.isCallOngoing = true
                        wait(200)
                        getIpAddressDataNew()
                    }

                    is CommandResult.Failure -> {
                        hideProgress()
                        if (it.errorCode != ErrorCode.RETRYING) {
                            stopTimer()
                            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                Helper.showErrorMessage(it.errorMessage, activity!!)
                            }
                        } else {
                            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                showProgress(true, getString(R.string.please_wait_retry))
                            }
                        }
                    }
                }
            }
        } else {
            master.dnoName = SessionManager.dnoName
            getIpAddressDataNew()
        }
    }

    /**
     * Second step of the chain. It follows getDNOName's pattern for the IP address, using
     * SessionManager.ipAddress when that holds text, then continues to getMeasurement.
     */
    private fun getIpAddressDataNew() {
        if (SessionManager.ipAddress.isNullOrBlank() || SessionManager.ipAddress.isNullOrEmpty()) {
            activity?.runOnUiThread{
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            SocketHelper.loadIpAddressData {
                when (it) {
                    is CommandResult.InProgress -> {

                    }

                    is CommandResult.Success -> {
                        retryCounter = 1
                        master.ipAddress = it.data
                        (activity as? HomeActivity)?.isCallOngoing = true
                        getMeasurement()
                    }

                    is CommandResult.Failure -> {
                        hideProgress()
                        if (it.errorCode != ErrorCode.RETRYING) {
                            stopTimer()
                            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                Helper.showErrorMessage(it.errorMessage, activity!!)
                            }
                        } else {
                            if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                showProgress(true, getString(R.string.please_wait_retry))
                            }
                        }
                    }
                }
            }
        } else {
            master.ipAddress = SessionManager.ipAddress
            getMeasurement()
        }
    }

    /**
     * Last step before polling. For a detailed layout on a unit above ICD003, it runs loadData on
     * a background thread, feeds each non-empty ONGOING line to setResponse and starts the timer
     * on COMPLETED; every other case starts the timer at once on the UI thread. The ICD check
     * reads the current master, which on the first resume is the default MasterModel. Callers must
     * stop the old timer first.
     */
    fun getMeasurement() {
        if (master.isAboveICD003() && !isBasic) {
            runBackground {
                loadData {
                    when (it) {
                        is CommandResult.InProgress -> {

                        }

                        is CommandResult.Success -> {
                            when (it.status) {
                                SendingStatus.ONGOING -> {
                                    // An empty line is skipped, not parsed.
                                    if (it.data != "")
                                        setResponse(it.data)
                                }

                                // On this path polling starts only here, so a stream that never
                                // reaches COMPLETED never starts the timer.
                                SendingStatus.COMPLETED -> {
                                    hideProgress()
                                    (activity as? HomeActivity)?.isCallOngoing = false
                                    activity?.runOnUiThread {
                                        startTimer()
                                    }
                                }

                                else -> {
                                }
                            }
                        }

                        is CommandResult.Failure -> {
                            hideProgress()
                            // RETRYING failures do nothing beyond hiding the dialog. Any other
                            // failure stops the timer and shows the error on the UI thread.
                            if (it.errorCode != ErrorCode.RETRYING) {
                                stopTimer()
                                // Any exception from showing the error is caught and only printed.
                                try {
                                    if (parentActivity != null && parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                        activity?.apply {
                                            runOnUiThread {
                                                Helper.showErrorMessage(it.errorMessage, this)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            activity?.runOnUiThread {
                startTimer()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops polling whenever the fragment leaves the screen, demo or not.
        stopTimer()
    }

    /**
     * Creates a new Timer each time and schedules action at a fixed rate, with no initial delay
     * and a period of interval converted by makeLong, in milliseconds, so the first poll starts
     * immediately. The previous Timer is only overwritten, not cancelled.
     */
    private fun startTimer() {
        timer = Timer("Measure", false)
        timer.scheduleAtFixedRate(0L, interval.makeLong(), action)
        isTimerRunning = true
    }

    private fun stopTimer() {
        // Cancelling discards the Timer's scheduled tasks and makes it unusable, so the next start
        // must build a new one. A tick that is already running still finishes.
        timer.cancel()
        isTimerRunning = false
    }

    override fun onDestroy() {
        // Stops polling and closes the dialog before teardown. hideProgress does nothing if its
        // guard no longer holds at this point.
        stopTimer()
        hideProgress()
        super.onDestroy()
    }

    /**
     * Called from the poll's Success branch. An info-screen request is handled on the UI thread:
     * the dialog is closed, the pending action is cleared so it runs only once, polling stops, and
     * InfoActivity opens with the current master. Any other pending value is passed to
     * HomeActivity.performPendingAction.
     */
    private fun performPendingAction() {
        when ((activity as? HomeActivity)?.pendingAction) {
            PendingAction.INFO_SCREEN_REDIRECTION -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.pendingAction = null
                    stopTimer()
                    startActivity(Intent(requireContext(), InfoActivity::class.java).putExtra("extraModel", master))
                }
            }

            else -> {
                (activity as? HomeActivity)?.performPendingAction()
            }
        }
    }
}
