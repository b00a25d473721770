package com.veltania.connect3.ui.screen.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.ui.screen.activity.HomeActivity

/**
 * Shows the sensor circuits and fuse rating for one selected channel and enables sending only when
 * a real channel is selected.
 */
class SensorConfigFragment : Fragment(), ActionListener {

    private var master = MasterModel()
    private var sensorChannels = ArrayList<Int>()
    private var currentChannel: Int? = null
    private var parentActivity: HomeActivity? = null

    private lateinit var binding: FragmentSensorConfigBinding

    private fun setSensorConfigData(isDataReceived: Boolean) {

        activity?.runOnUiThread {
            setBarTime()
        }

        // The list is rebuilt on every call, so channels that stop qualifying drop out.
        sensorChannels.clear()

        // Iterates the feeder list without effect
        for (i in 0..master.feederList.size - 1) {
        }

        // Channels 3 to 6 are only checked on devices other than MCU 106
        if (master.feederList.size > 17) {
            // Channel n is read from feederList[(n - 1) * 3]: channel 1 from index 0 and channel 6
            // from index 15. A channel counts only if that entry is a sensor channel and its
            // sensor type is neither NFU nor ZeroZero.
            if (GridKeyApp.connectedDevice != DeviceType.MCU_106) {
                if (master.feederList[6].sensorType != SensorType.NFU.type &&
                    master.feederList[6].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[6].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(3)
                }

                if (master.feederList[9].sensorType != SensorType.NFU.type &&
                    master.feederList[9].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[9].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(4)
                }

                if (master.feederList[12].sensorType != SensorType.NFU.type &&
                    master.feederList[12].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[12].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(5)
                }

                if (master.feederList[15].sensorType != SensorType.NFU.type &&
                    master.feederList[15].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[15].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(6)
                }
            }

            if (master.feederList[0].sensorType != SensorType.NFU.type &&
                master.feederList[0].sensorType != SensorType.ZeroZero.type &&
                master.feederList[0].channelType == ChannelType.Sensor.type
            ) {
                sensorChannels.add(1)
            }

            if (master.feederList[3].sensorType != SensorType.NFU.type &&
                master.feederList[3].sensorType != SensorType.ZeroZero.type &&
                master.feederList[3].channelType == ChannelType.Sensor.type
            ) {
                sensorChannels.add(2)
            }

            // Channels 3 to 6 are added before 1 and 2, so sorting makes sensorChannels[0] the
            // lowest channel.
            sensorChannels.sort()
        }

        // Demo mode ignores the device data. It shows all three circuits for channel -1 with a
        // blank label and sending disabled.
        if (SessionManager.isDemo) {
            currentChannel = null
            binding.tvChannel.text = ""
            binding.circuit1.clSensorCircuit.visibility = View.VISIBLE
            binding.circuit2.clSensorCircuit.visibility = View.VISIBLE
            binding.circuit3.clSensorCircuit.visibility = View.VISIBLE
            binding.tvNoSensor.visibility = View.GONE
            updateSendButton(isEnabled = false)
            setCircuitData(getCircuits(-1), getFuseRating(-1))
        } else {
            if (isDataReceived) {
                // The progress indicator is hidden only while the activity is not finishing and
                // this fragment is added and visible.
                if (parentActivity != null && !parentActivity!!.isFinishing) {
                    if (isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                }
                if (sensorChannels.isNotEmpty()) {
                    // A channel the user already picked is kept. Only an unset value or -1 falls
                    // back to the lowest channel.
                    if (currentChannel == null || currentChannel == -1) {
                        currentChannel = sensorChannels[0]
                    }

                    binding.tvChannel.text = currentChannel.toString()
                    binding.circuit1.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit2.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit3.clSensorCircuit.visibility = View.VISIBLE
                    binding.tvNoSensor.visibility = View.GONE
                    updateSendButton(isEnabled = true)

                    getFuseRating(currentChannel!!)
                    getCircuits(currentChannel!!)
                    val circuits: ArrayList<Feeder> = getCircuits(currentChannel!!)
                    // currentChannel is non-null here because it was filled from the non-empty
                    // list above.
                    setCircuitData(circuits, getFuseRating(currentChannel!!))
                } else {
                    // Clearing the selection means the lowest channel is picked again once sensors
                    // reappear.
                    currentChannel = null
                    binding.tvChannel.text = "-"
                    binding.circuit1.clSensorCircuit.visibility = View.GONE
                    binding.circuit2.clSensorCircuit.visibility = View.GONE
                    binding.circuit3.clSensorCircuit.visibility = View.GONE
                    binding.tvNoSensor.visibility = View.VISIBLE
                    updateSendButton(isEnabled = false)
                }
            } else {
                if (parentActivity != null && !parentActivity!!.isFinishing) {
                    if (isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                }
                if (sensorChannels.isNotEmpty()) {
                    if (currentChannel == null || currentChannel == -1) {
                        currentChannel = sensorChannels[0]
                    }
                    binding.tvChannel.text = currentChannel.toString()
                    binding.circuit1.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit2.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit3.clSensorCircuit.visibility = View.VISIBLE
                    binding.tvNoSensor.visibility = View.GONE
                    updateSendButton(isEnabled = true)

                    val circuits: ArrayList<Feeder> = getCircuits(currentChannel!!)
                    setCircuitData(circuits, getFuseRating(currentChannel!!))
                } else {
                    currentChannel = null
                    binding.tvChannel.text = "-"
                    binding.circuit1.clSensorCircuit.visibility = View.GONE
                    binding.circuit2.clSensorCircuit.visibility = View.GONE
                    binding.circuit3.clSensorCircuit.visibility = View.GONE
                    binding.tvNoSensor.visibility = View.VISIBLE
                    updateSendButton(isEnabled = false)
                }
            }
        }
    }
}
