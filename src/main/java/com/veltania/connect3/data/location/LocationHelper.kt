/*
 * Wraps the fused location client for one activity. It asks for location permission through
 * EasyPermissions, sends high-accuracy updates to onLocationChange and hands out the last known
 * location. Construction starts updates at once, then either reads the last location or shows the
 * permission request. The activity must pass its permission result to onPermissionResult. Updates
 * arrive on the main looper until removeLocationUpdates is called.
 */
package com.veltania.connect3.data.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.check
import pub.devrel.easypermissions.EasyPermissions

class LocationHelper(
    val activity: Activity,
    val context: Context,
    val locationCallBack: LocationCallBack
) {

    /**
     * Both methods have empty default bodies, so callers override only what they need. Either one
     * may receive a null location.
     */
    interface LocationCallBack {
        fun getCurrentLocation(location: Location?) {}
        fun onLocationChange(location: Location?) {}
    }

    val TAG = "LocationHelper"
    private val PERMISSIONS_GPS = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    /**
     * Evaluated at construction, and again when a permission result comes back.
     */
    var isLocationGranted = EasyPermissions.hasPermissions(context, *PERMISSIONS_GPS)

    private val UPDATE_INTERVAL = 5000L  /* 5 secs */
    private val FASTEST_UPDATE_INTERVAL = 5000L
    private val MAX_WAIT_TIME = UPDATE_INTERVAL * 5
    private val DISPLACEMENT = 3f


    private var mLocationRequest: LocationRequest? = null
    private var mLocationRequestBuilder: LocationRequest.Builder? = null
    private var mFusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    /**
     * Assigned in init and used by both createLocationRequest and removeLocationUpdates. Removal
     * works only because the same instance is passed to both.
     */
    private var mLocationCallback: LocationCallback

    init {
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                locationCallBack.onLocationChange(locationResult.lastLocation)
            }
        }
        // Updates are requested before permission is checked. Without permission the client throws
        // SecurityException, which is caught inside createLocationRequest.
        createLocationRequest()
        checkPermission()

    }

    private fun createLocationRequest() {
        println("$TAG createLocationRequest")
        // The request is built only once. Later calls, such as after a permission grant, reuse it
        // and only register the callback again.
        if (mLocationRequest == null) {
            if (mLocationRequestBuilder == null) {
                mLocationRequestBuilder = LocationRequest.Builder(
                    Priority.PRIORITY_HIGH_ACCURACY,
                    UPDATE_INTERVAL
                )
            }
            mLocationRequestBuilder?.setMinUpdateIntervalMillis(MAX_WAIT_TIME)
            mLocationRequestBuilder?.setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            mLocationRequest = mLocationRequestBuilder!!.build()
            mLocationRequest!!.setFastestInterval(FASTEST_UPDATE_INTERVAL)
        }
        try {
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest!!,
                mLocationCallback,
                Looper.getMainLooper()
            )
        } catch (unlikely: SecurityException) {
            println("$TAG Lost location permission. Could not request updates. ")
        }
    }

    /**
     * When permission is missing, the dialog is shown with REQ_LOCATION_PERM and the answer comes
     * back through onPermissionResult.
     */
    private fun checkPermission() {
        if (isLocationGranted) {
            lastLocation()
        } else {
            EasyPermissions.requestPermissions(
                activity,
                context.getString(R.string.location_permission_msg),
                Constant.REQ_LOCATION_PERM,
                *PERMISSIONS_GPS
            )
        }
    }

    /**
     * The listener fires only on success. The location can be null here, and updateStatus then
     * leaves the SessionManager coordinates unchanged. Without permission a SecurityException is
     * thrown and caught, and no callback runs.
     */
    fun lastLocation() {
        try {
            mFusedLocationClient.lastLocation.addOnSuccessListener { location ->
                locationCallBack.getCurrentLocation(location)
                updateStatus(location)
            }
        } catch (e: SecurityException) {
        }
    }

    private fun updateStatus(location: Location? = null) {
        location?.let {
            SessionManager.latitude = it.latitude.check()
            SessionManager.longitude = it.longitude.check()
        }
    }

    /**
     * Unlike the overload without arguments, this one skips null locations, never calls
     * getCurrentLocation and does not update SessionManager.
     */
    fun lastLocation(listener: (Location) -> Unit) {
        try {
            mFusedLocationClient.lastLocation.addOnSuccessListener { location ->
                // There is no last location on a fresh phone or just after location is turned on.
                if (location != null) listener(location)
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Unregisters the callback from createLocationRequest, so onLocationChange stops until
     * createLocationRequest runs again, which happens only in init or after a granted permission
     * result.
     */
    fun removeLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
    }

    /**
     * isLocationGranted is recomputed from the actual permissions rather than from grantResults.
     * Since hasPermissions requires both permissions, granting only coarse location still counts
     * as not granted and nothing is restarted.
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        isLocationGranted = EasyPermissions.hasPermissions(context, *PERMISSIONS_GPS)
        if (isLocationGranted) {
            // Updates asked for before the grant were refused, so they are asked for again.
            createLocationRequest()
            lastLocation()
        }
    }

}
