/*
 * Click, reload, info, send and Wi-Fi scan callbacks, each with an empty default body, so an
 * implementer overrides only the events it handles.
 */
package com.veltania.connect3.helper

import android.view.View
import com.veltania.connect3.model.Signal
import java.util.ArrayList

interface ActionListener {
    fun onClick(position: Int) {}
    fun onClick(data: Boolean, anchor: View) {}
    fun onReload() {}
    fun onInfoClick() {}
    fun onSend() {}
    fun onWifiListSuccess(scanResult: ArrayList<Signal>) {}
}
