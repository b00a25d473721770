/*
 * Receives location updates sent as broadcasts and forwards them to one static listener held in
 * the companion. Only intents whose action equals ACTION_PROCESS_UPDATE are handled. A result with
 * a last location goes to onNewLocation, and an intent with no extractable result goes to
 * onErrorLocation. A result without a last location reaches neither callback, and with no listener
 * set every update is dropped.
 */
package com.veltania.connect3.data.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult

class LocationBroadcastReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_PROCESS_UPDATE =
            "com.veltania.connect3.data.location.LocationBroadcastReceiver.action.PROCESS_UPDATES"
        var callBack: CallBack? = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            if (ACTION_PROCESS_UPDATE == it.action) {
                val result = LocationResult.extractResult(it)
                if (result != null) {
                    result.lastLocation?.let { location ->
                        callBack?.onNewLocation(location)
                    }
                } else {
                    callBack?.onErrorLocation()
                }
            }
        }
    }

    interface CallBack {
        fun onNewLocation(location: Location)
        fun onErrorLocation()
    }
}
