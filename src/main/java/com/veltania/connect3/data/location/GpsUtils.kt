/*
 * Checks whether the GPS provider is on, and asks Play services location settings to have it
 * turned on. isGpsEnabled queries LocationManager directly on every read. enableGps instead checks
 * the settings that one high-accuracy request needs. It then either runs the callback or shows the
 * system resolution dialog through the given activity.
 */
package com.veltania.connect3.data.location

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.veltania.connect3.helper.Constant

class GpsUtils(private val context: Context, private val activity: Activity) {

    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    val isGpsEnabled: Boolean
        get() {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    fun enableGps(callback: () -> Unit) {
        val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(context)
        val task = client.checkLocationSettings(settingsBuilder.build())
        task.addOnCompleteListener { result ->
            try {
                // getResult rethrows a failed check as ApiException, so the callback runs only
                // when the settings already satisfy the request.
                result.getResult(ApiException::class.java)
                callback()
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    // Only RESOLUTION_REQUIRED is handled. For any other status code the callback
                    // is not run and nothing else happens.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = ResolvableApiException(exception.status)
                        // The user's answer goes to the activity's onActivityResult with request
                        // code Constant.GPS_PERMISSION, not to the callback, so the activity has
                        // to handle it there.
                        resolvable.startResolutionForResult(
                            activity,
                            Constant.GPS_PERMISSION
                        )
                    } catch (ex: IntentSender.SendIntentException) {
                    }
                }
            }

        }
    }
}
