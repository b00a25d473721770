/*
 * Checks and requests Android runtime permissions for one activity, and reports results as a map
 * from each permission to whether it is granted. requestPermissions asks the system only for the
 * permissions that are still missing. The answer arrives later, so the activity must pass its own
 * onRequestPermissionsResult arguments and a callback on to this class's method of the same name.
 */
package com.veltania.connect3.helper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(private val activity: Activity) {

    fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        callback: PermissionCallback
    ) {
        // Only permissions not yet granted are shown in the system dialog.
        val pendingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

        if (pendingPermissions.isEmpty()) {
            // The map covers every input permission as true. An empty input array also ends here,
            // with an empty map.
            callback.onPermissionResult(permissions.associateWith { true })
            return
        }
        ActivityCompat.requestPermissions(
            activity,
            pendingPermissions.toTypedArray(),
            requestCode
        )
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        callback: PermissionCallback
    ) {
        // A missing grant entry counts as denied. For example, permissions [A, B] with
        // grantResults [GRANTED] give {A=true, B=false}.
        val resultMap = permissions.indices.associate { index ->
            permissions[index] to (grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED)
        }
        var mIsAlwaysDeniedPermission = false
        val neverAskAgainList = ArrayList<String>()
        // A denied permission without a rationale to show was denied permanently
        permissions.indices.forEach {
            // The flag stops this check after the first match, so neverAskAgainList holds at most
            // one permission.
            if (grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permissions[it])
                && !mIsAlwaysDeniedPermission
            ) {
                neverAskAgainList.add(permissions[it])
                mIsAlwaysDeniedPermission = true
            }
        }
        if (mIsAlwaysDeniedPermission) {
            // The default onPermissionSetting body is empty, so a callback that does not override
            // it gets nothing for a permanent denial.
            callback.onPermissionSetting(resultMap)
        } else callback.onPermissionResult(resultMap)
    }

    fun checkPermissionGranted(permissions: Array<String>, callback: PermissionCallback) {
        // An empty array counts as not granted. When every permission is held, no callback is
        // made.
        val isGranted = permissions.isNotEmpty() && permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!isGranted) {
            callback.permissionDeclined()
        }
    }

    fun isPermissionGranted(permissions: Array<String>): Boolean {
        return permissions.isNotEmpty() && permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }

    interface PermissionCallback {
        fun onPermissionResult(result: Map<String, Boolean>)
        fun onPermissionSetting(result: Map<String, Boolean>) {}
        fun permissionDeclined()
    }

    interface PermissionAlertCallback {
        fun permissionPositiveClick() {}
        fun permissionNegativeClick() {}
    }
}
