/*
 * Sets process-wide companion fields when the app starts: the application context and the device
 * type, which is always MCU_318 here. Both are lateinit and throw if they are read before onCreate
 * runs.
 */
package com.veltania.connect3

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.veltania.connect3.model.DeviceType

class GridKeyApp : MultiDexApplication() {

    companion object {

        lateinit var connectedDevice: DeviceType
        lateinit var appContext: Context
        var isErrorDialogVisible = false
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this.applicationContext
        connectedDevice = DeviceType.MCU_318
    }
}
