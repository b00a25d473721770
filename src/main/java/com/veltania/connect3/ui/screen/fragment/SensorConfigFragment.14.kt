package com.veltania.connect3.ui.screen.fragment

import androidx.fragment.app.Fragment
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.ui.screen.activity.HomeActivity

class SensorConfigFragment : Fragment(), ActionListener {

    /**
     * 1-based channel number from 1 to 6; null until a channel is chosen.
     */
    private var currentChannel: Int? = null

    /**
     * While this is null, getCurrentChannelForFirstTime returns without choosing a channel.
     */
    private var parentActivity: HomeActivity? = null

    // Picks the first usable sensor channel from the feeder list, if none was chosen yet.
    fun getCurrentChannelForFirstTime() {

        // A null or empty feeder list leaves currentChannel null, so a later call can try again.
        if (parentActivity?.feederList == null || parentActivity?.feederList!!.isEmpty()) return
        // A channel that is already set is kept; this method never overwrites it.
        if (currentChannel != null) return

        // Only two list sizes are handled: exactly six entries, one per channel, or more than 17.
        // In the larger layout, channels 1 to 3 each cover three entries (0–2, 3–5, 6–8), and
        // channels 4 to 6 read only entries 9, 12 and 15. More than 17 entries keeps index 15 in
        // range. Any other size leaves currentChannel null.
        if (parentActivity?.feederList!!.size == 6) {
            // Entry i maps to channel i + 1. The first entry that is neither NFU nor ZeroZero and
            // has a Sensor channelType wins. If no entry qualifies, currentChannel stays null.
            if (parentActivity?.feederList!![0].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![0].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![0].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 1
                return
            }

            if (parentActivity?.feederList!![1].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![1].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![1].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 2
                return
            }

            if (parentActivity?.feederList!![2].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![2].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![2].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 3
                return
            }

            if (parentActivity?.feederList!![3].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![3].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![3].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 4
                return
            }

            if (parentActivity?.feederList!![4].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![4].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![4].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 5
                return
            }

            if (parentActivity?.feederList!![5].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![5].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![5].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 6
                return
            }
        } else if (parentActivity?.feederList!!.size > 17) {

            //channel 1
            if (parentActivity?.feederList!![0].sensorType.check(ignoreCase = true) == SensorType.NFU.type ||
                parentActivity?.feederList!![0].sensorType.check(ignoreCase = true) == SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![1].sensorType.check(ignoreCase = true) == SensorType.NFU.type ||
                    parentActivity?.feederList!![1].sensorType.check(ignoreCase = true) == SensorType.ZeroZero.type
                ) {
                    if (parentActivity?.feederList!![2].sensorType.check(
                            ignoreCase = true
                        ) != SensorType.NFU.type &&
                        parentActivity?.feederList!![2].sensorType.check(
                            ignoreCase = true
                        ) != SensorType.ZeroZero.type
                    ) {
                        // Only this path checks channelType, and it checks entry 0, not entry 2.
                        // For example, if entries 0 and 1 are NFU, entry 2 is another type and
                        // entry 0 is Sensor, the result is channel 1. If entry 0 is not Sensor,
                        // the search moves on to channel 2.
                        if (parentActivity?.feederList!![0].channelType == ChannelType.Sensor.type) {
                            currentChannel = 1
                            return
                        }
                    }
                } else {
                    // Entry 0 is NFU or ZeroZero but entry 1 is not, so channel 1 is chosen
                    // without a channelType check.
                    currentChannel = 1
                    return
                }
            } else {
                // Entry 0 is neither NFU nor ZeroZero, so channel 1 is chosen without a
                // channelType check.
                currentChannel = 1
                return
            }

            //channel 2
            if (parentActivity?.feederList!![3].sensorType.check(ignoreCase = true) == SensorType.NFU.type ||
                parentActivity?.feederList!![3].sensorType.check(ignoreCase = true) == SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![4].sensorType.check(ignoreCase = true) == SensorType.NFU.type ||
                    parentActivity?.feederList!![4].sensorType.check(ignoreCase = true) == SensorType.ZeroZero.type
                ) {
                    if (parentActivity?.feederList!![5].sensorType.check(
                            ignoreCase = true
                        ) != SensorType.NFU.type &&
                        parentActivity?.feederList!![5].sensorType.check(
                            ignoreCase = true
                        ) != SensorType.ZeroZero.type
                    ) {
                        // This follows the channel 1 pattern, shifted to entries 3–5.
                        if (parentActivity?.feederList!![3].channelType == ChannelType.Sensor.type) {
                            currentChannel = 2
                            return
                        }
                    }
                } else {
                    currentChannel = 2
                    return
                }
            } else {
                currentChannel = 2
                return
            }

            //channel 3
            if (parentActivity?.feederList!![6].sensorType.check(ignoreCase = true) == SensorType.NFU.type ||
                parentActivity?.feederList!![6].sensorType.check(ignoreCase = true) == SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![7].sensorType.check(ignoreCase = true) == SensorType.NFU.type ||
                    parentActivity?.feederList!![7].sensorType.check(ignoreCase = true) == SensorType.ZeroZero.type
                ) {
                    if (parentActivity?.feederList!![8].sensorType.check(
                            ignoreCase = true
                        ) != SensorType.NFU.type &&
                        parentActivity?.feederList!![8].sensorType.check(
                            ignoreCase = true
                        ) != SensorType.ZeroZero.type
                    ) {
                        // This follows the channel 1 pattern, shifted to entries 6–8.
                        if (parentActivity?.feederList!![6].channelType == ChannelType.Sensor.type) {
                            currentChannel = 3
                            return
                        }
                    }
                } else {
                    currentChannel = 3
                    return
                }
            } else {
                currentChannel = 3
                return
            }

            //channel 4
            if (parentActivity?.feederList!![9].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![9].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![9].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 4
                return
            }

            //channel 5
            if (parentActivity?.feederList!![12].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![12].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![12].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 5
                return
            }

            //channel 6
            if (parentActivity?.feederList!![15].sensorType.check(ignoreCase = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![15].sensorType.check(ignoreCase = true) != SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![15].channelType == ChannelType.Sensor.type) {
                    // If entry 15 does not qualify, currentChannel stays null and the next call
                    // searches again from channel 1.
                    currentChannel = 6
                }
            }
        }
    }

    private fun setCircuitDataDemo(feeders: ArrayList<Feeder>, fuseRating: ArrayList<Int>) {}

}
