/*
 * Keeps the app's persistent session and device settings in one private SharedPreferences file,
 * exposing each stored value as a property. Every getter reads `pref` directly with a fixed
 * default. Every setter stages the value on one shared editor and commits it at once. All
 * properties therefore see the same backing store, and any write is on disk before the setter
 * returns. `logout` wipes the file but first reads, then writes back, the password and Wi-Fi
 * values it keeps.
 */
package com.veltania.connect3.data.session

import android.content.Context
import android.content.SharedPreferences
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.makeDouble
import com.veltania.connect3.helper.makeString
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.model.InstallationType

object SessionManager {

    /**
     * Keys under which each property is stored; changing a string here orphans data already saved
     * under the old key.
     */
    private const val IS_DEMO = "isDemo"
    private const val IDN = "identity"
    private const val REV = "revision"
    private const val DNO_NAME = "DNOName"
    private const val IP_ADDRESS = "IPAddress"
    private const val ICD_VERSION = "ICDVersion"
    private const val LAT = "latitude"
    /**
     * Public, unlike most keys, so code outside this object can refer to this key name.
     */
    const val LNG = "longitude"
    private const val LATM = "latitudeMCU"
    const val LNGM = "longitudeMCU"
    private const val NET_ID = "networkId"
    private const val ISREMEMBER = "rememberPassword"
    private const val MASTER_PW = "masterPassword"
    private const val current_PW = "currentPassword"
    private const val REQUEST = "request"
    private const val SEL_WIFI = "selectedWifi"
    private const val CONNECTED_WIFI_LIST = "connectedWifiList"
    private const val OP_NAME = "operatorName"
    private const val RPT = "reportingPeriod"
    private const val GSM = "gsm"
    private const val DC = "dc"
    private const val LED = "led"
    private const val SdCardTest = "SDCardTest"
    private const val COMMSStatus = "CommsStatus"
    private const val CO_TECH = "commsTechnology"
    const val IsAutoUpdate = "isAutoUpdate"
    private const val INSTALLATION_TYPE = "installationType"

    /**
     * Opened when the object is first touched, so `GridKeyApp.appContext` must already be set by
     * then; public, so callers can also read the file directly.
     */
    val pref: SharedPreferences =
        GridKeyApp.appContext.getSharedPreferences("GridKey", Context.MODE_PRIVATE)
    /**
     * One editor shared by every setter; a put stays pending in it until the following `commit`
     * writes it.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    init {
        editor.apply()
    }

    var masterPassword: String
        get() = pref.getString(MASTER_PW, "").check()
        set(value) {
            // `commit` writes synchronously on the calling thread, so each setter blocks until its
            // value is saved.
            editor.putString(MASTER_PW, value)
            editor.commit()
        }

    var isRemeber: Boolean
        get() = pref.getBoolean(ISREMEMBER, false).check()
        set(value) {
            editor.putBoolean(ISREMEMBER, value)
            editor.commit()
        }

    var currentPassword: String
        get() = pref.getString(current_PW, "").check()
        set(value) {
            editor.putString(current_PW, value)
            editor.commit()
        }

    var selectedWifi: String
        get() = pref.getString(SEL_WIFI, "").check()
        set(value) {
            editor.putString(SEL_WIFI, value)
            editor.commit()
        }

    /**
     * Nullable because the getter passes null as the default, so it returns null until a set has
     * been stored.
     */
    var connectedWifiList: Set<String>?
        get() = pref.getStringSet(CONNECTED_WIFI_LIST, null)
        set(value) {
            editor.putStringSet(CONNECTED_WIFI_LIST, value)
            editor.commit()
        }

    /**
     * Reads as -1 when nothing has been stored.
     */
    var networkId: Int
        get() = pref.getInt(NET_ID, -1)
        set(value) {
            editor.putInt(NET_ID, value)
            editor.commit()
        }
    var request: String
        get() = pref.getString(REQUEST, "").check()
        set(value) {
            editor.putString(REQUEST, value)
            editor.commit()
        }
    /**
     * Reads as 1 when nothing has been stored.
     */
    var reportingPeriod: Int
        get() = pref.getInt(RPT, 1)
        set(value) {
            editor.putInt(RPT, value)
            editor.commit()
        }

    var dnoName: String
        get() = pref.getString(DNO_NAME, "").check()
        set(value) {
            editor.putString(DNO_NAME, value)
            editor.commit()
        }

    var ipAddress: String
        get() = pref.getString(IP_ADDRESS, "").check()
        set(value) {
            editor.putString(IP_ADDRESS, value)
            editor.commit()
        }

    var iCDVersion: String
        get() = pref.getString(ICD_VERSION, "").check()
        set(value) {
            editor.putString(ICD_VERSION, value)
            editor.commit()
        }

    var operatorName: String
        get() = pref.getString(OP_NAME, "").check()
        set(value) {
            editor.putString(OP_NAME, value)
            editor.commit()
        }

    var softwareIdentity: String
        get() = pref.getString(IDN, "").check()
        set(value) {
            editor.putString(IDN, value)
            editor.commit()
        }

    var softwareRevision: String
        get() = pref.getString(REV, "").check()
        set(value) {
            editor.putString(REV, value)
            editor.commit()
        }

    /**
     * Stored as a String rather than a float key, with "0.0" supplied as the stored form when the
     * key is absent; the three coordinates below use the same scheme.
     */
    var latitude: Double
        get() = pref.getString(LAT, "0.0").makeDouble()
        set(value) {
            editor.putString(LAT, value.makeString())
            editor.commit()
        }

    var longitude: Double
        get() = pref.getString(LNG, "0.0").makeDouble()
        set(value) {
            editor.putString(LNG, value.makeString())
            editor.commit()
        }

    var latitudeMCU: Double
        get() = pref.getString(LATM, "0.0").makeDouble()
        set(value) {
            editor.putString(LATM, value.makeString())
            editor.commit()
        }

    var longitudeMCU: Double
        get() = pref.getString(LNGM, "0.0").makeDouble()
        set(value) {
            editor.putString(LNGM, value.makeString())
            editor.commit()
        }

    /**
     * Unlike the String and most Boolean getters, this one returns the raw value without
     * `check()`; `isDemo` does the same.
     */
    var isAutoUpdate: Boolean
        get() = pref.getBoolean(IsAutoUpdate, false)
        set(value) {
            editor.putBoolean(IsAutoUpdate, value)
            editor.commit()
        }

    var gsm: String
        get() = pref.getString(GSM, "").check()
        set(value) {
            editor.putString(GSM, value)
            editor.commit()
        }

    var dc: String
        get() = pref.getString(DC, "").check()
        set(value) {
            editor.putString(DC, value)
            editor.commit()
        }

    var led: String
        get() = pref.getString(LED, "").check()
        set(value) {
            editor.putString(LED, value)
            editor.commit()
        }

    var sDCardTest: String
        get() = pref.getString(SdCardTest, "").check()
        set(value) {
            editor.putString(SdCardTest, value)
            editor.commit()
        }

    var commsStatus: String
        get() = pref.getString(COMMSStatus, "").check()
        set(value) {
            editor.putString(COMMSStatus, value)
            editor.commit()
        }

    var commsTechnology: String
        get() = pref.getString(CO_TECH, "").check()
        set(value) {
            editor.putString(CO_TECH, value)
            editor.commit()
        }

    var isDemo: Boolean
        get() = pref.getBoolean(IS_DEMO, false)
        set(value) {
            editor.putBoolean(IS_DEMO, value)
            editor.commit()
        }

    fun logout() {
        // Every value to keep is read before the clear, because afterwards the getters would only
        // return defaults.
        val isSaved = isRemeber
        // With remember off, both passwords are restored as "", which matches what their getters
        // return when absent.
        val mpw = if (isSaved) masterPassword else ""
        val cpw = if (isSaved) currentPassword else ""
        // The Wi-Fi set is kept whatever the remember flag says; if it was null, writing null back
        // removes the key instead of storing an empty set.
        val selWifi = connectedWifiList

        // Clear all preferences
        editor.clear()
        // This commit empties the whole file, including the installation type, coordinates and
        // demo flag, before anything is written back.
        editor.commit()

        // Restore remembered values
        isRemeber = isSaved
        masterPassword = mpw
        currentPassword = cpw
        connectedWifiList = selWifi


        // Sets every element of `sensorFuseRatingValue` to -1; it is held outside the preferences
        // file, so `clear` does not reset it.
        sensorFuseRatingValue.fill(-1)
    }

    /**
     * Defaults to `InstallationType.NONE.value` when unset, including right after `logout`.
     */
    var installationType: Int
        get() = pref.getInt(INSTALLATION_TYPE, InstallationType.NONE.value)
        set(value) {
            editor.putInt(INSTALLATION_TYPE, value)
            editor.commit()
        }

}
