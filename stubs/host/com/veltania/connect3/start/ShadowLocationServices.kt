// Stand-in for Google Play services' location service (the fused location provider and the
// location settings client), a host program these machines lack. Registered for every Robolectric
// run in src/test/resources/robolectric.properties. It answers from the phone state Robolectric's
// LocationManager holds: the GPS provider's last known location, and whether GPS is on.
package com.veltania.connect3.start

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * `getLastLocation()` gives the GPS provider's last known location (null while GPS is off),
 * `requestLocationUpdates(...)` and `removeLocationUpdates(...)` are accepted and deliver nothing, and `checkLocationSettings(...)`
 * succeeds while GPS is on and otherwise fails with RESOLUTION_REQUIRED, whose resolution opens
 * the phone's location settings ([Settings.ACTION_LOCATION_SOURCE_SETTINGS]). Turning GPS on
 * there is the test's part (ShadowLocationManager.setProviderEnabled).
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client(context)

        @JvmStatic
        @Implementation
        fun getSettingsClient(context: Context): SettingsClient = client(context)

        private inline fun <reified T> client(context: Context): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
                val gps = context.getSystemService(LocationManager::class.java)
                val gpsOn = gps.isProviderEnabled(LocationManager.GPS_PROVIDER)
                // Arguments are ignored, so checkLocationSettings answers from GPS alone whatever
                // the request asks for; any other method, even toString, equals or hashCode,
                // throws, where the real clients answer.
                when (method.name) {
                    "getLastLocation" -> Tasks.forResult(if (gpsOn) gps.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null)
                    "requestLocationUpdates", "removeLocationUpdates" -> Tasks.forResult(null)
                    "checkLocationSettings" -> if (gpsOn) {
                        Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                    } else {
                        val settings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE)
                        Tasks.forException(ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "GPS is off", resolution)))
                    }
                    else -> throw UnsupportedOperationException("${T::class.java.simpleName}.${method.name}")
                }
            } as T
    }
}
