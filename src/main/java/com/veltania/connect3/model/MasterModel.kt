/*
 * Holds the state read from one connected unit and lets Android components pass it around as a
 * Parcelable. The ICD version drives the capability checks. The ICDVersion setter normalises a
 * version and copies it into SessionManager. The is… checks then read the local icdVersion, the
 * SessionManager copy, or both. disableRetryMechanism builds on isOrBelowICD004, and writeToParcel
 * and the Parcel constructor must list fields in the same order because a Parcel stores values by
 * position.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.helper.check

class MasterModel() : Parcelable {

    // Versions containing "L" are stored without it and with a leading "0"
    var ICDVersion: String
        get() = icdVersion
        set(version) {
            // Example: "0.010L" becomes "0" + "0.010" = "00.010", the form that the numeric checks
            // below parse.
            icdVersion = if (version.contains("L")) "0${version.replace("L", "")}" else version
            // Keeps SessionManager in step, because several checks read SessionManager.iCDVersion
            // rather than this property.
            SessionManager.iCDVersion = icdVersion
            Log.e("ErrorHandling: ", "ICD version: $icdVersion")
        }

    /**
     * Backing field for ICDVersion. Assigning it directly, as the Parcel constructor does, skips
     * the normalisation and the SessionManager update.
     */
    var icdVersion: String = ""
    var dnoName: String = ""
    var ipAddress: String = ""
    var signal: Signal = Signal()
    var upTime: String = ""
    var tempUnit: String = ""
    var tempValue: Double = 0.0
    var softIDN: String = ""
    var softRev: String = ""
    var subDesc: String = ""
    var transformerRating: String = ""
    var subAssertName: String = ""
    var areaName: String = ""
    var projectName: String = ""
    var period: String = PeriodTime.Min1.time
    var sdCardTest: String = ""
    var commsTechnology: String = ""
    var commsStatus: String = ""
    var unitStatus: UnitStatus = UnitStatus()
    var feederList: ArrayList<Feeder> = arrayListOf()
    var tables: ArrayList<Table> = arrayListOf()
    var bbData: TableValue = TableValue()
    var bfData: TableValue = TableValue()
    var abData: TableValue = TableValue()
    /**
     * The THD and frequency arrays have fixed lengths of 3 or 6, and the Parcel constructor falls
     * back to the same lengths when it reads null.
     */
    var THDVoltage = DoubleArray(3)
    var Frequency = DoubleArray(3)
    var afData: TableValue = TableValue()
    var THDCurrent1 = DoubleArray(6)
    var THDCurrent2 = DoubleArray(6)
    var THDCurrent3 = DoubleArray(6)
    var orderList: ArrayList<Order> = arrayListOf()
    var isLoading: Boolean = false

    /**
     * Reads values in exactly the order writeToParcel writes them, including projectName before
     * areaName, unlike the declarations. A change to one side must be mirrored in the other, or
     * every later field is read from the wrong position.
     */
    constructor(parcel: Parcel) : this() {

        // Sets the backing field, so a restored model leaves SessionManager.iCDVersion unchanged.
        icdVersion = parcel.readString().check()
        dnoName = parcel.readString().check()
        ipAddress = parcel.readString().check()
        upTime = parcel.readString().check()
        tempUnit = parcel.readString().check()
        tempValue = parcel.readDouble()
        softIDN = parcel.readString().check()
        softRev = parcel.readString().check()
        subDesc = parcel.readString().check()
        transformerRating = parcel.readString().check()
        subAssertName = parcel.readString().check()
        projectName = parcel.readString().check()
        areaName = parcel.readString().check()
        sdCardTest = parcel.readString().check()
        commsTechnology = parcel.readString().check()
        commsStatus = parcel.readString().check()
        period = parcel.readString().check()
        isLoading = parcel.readByte() != 0.toByte()
        // Null lists and objects are replaced by empty defaults, so these fields stay non-null.
        orderList = parcel.createTypedArrayList(Order.CREATOR) ?: arrayListOf()
        feederList = parcel.createTypedArrayList(Feeder.CREATOR) ?: arrayListOf()
        tables = parcel.createTypedArrayList(Table.CREATOR) ?: arrayListOf()
        signal = parcel.readParcelable<Signal>(Signal::class.java.classLoader) ?: Signal()
        unitStatus = parcel.readParcelable<UnitStatus>(UnitStatus::class.java.classLoader) ?: UnitStatus()
        bbData = parcel.readParcelable<TableValue>(TableValue::class.java.classLoader) ?: TableValue()
        bfData = parcel.readParcelable<TableValue>(TableValue::class.java.classLoader) ?: TableValue()
        abData = parcel.readParcelable<TableValue>(TableValue::class.java.classLoader) ?: TableValue()
        afData = parcel.readParcelable<TableValue>(TableValue::class.java.classLoader) ?: TableValue()
        THDVoltage = parcel.createDoubleArray() ?: DoubleArray(3)
        Frequency = parcel.createDoubleArray() ?: DoubleArray(3)
        THDCurrent1 = parcel.createDoubleArray() ?: DoubleArray(6)
        THDCurrent2 = parcel.createDoubleArray() ?: DoubleArray(6)
        THDCurrent3 = parcel.createDoubleArray() ?: DoubleArray(6)
    }

    /**
     * Returns false only for the eleven listed versions and true for every other value of the
     * local icdVersion.
     */
    fun isCableSmart(): Boolean = icdVersion != "00.001"
            && icdVersion != "00.002"
            && icdVersion != "00.003"
            && icdVersion != "P26E00"
            && icdVersion != "P27E00"
            && icdVersion != "P27E01"
            && icdVersion != "R00P03"
            && icdVersion != "R00P04"
            && icdVersion != "R00P05"
            && icdVersion != "R00P06"
            && icdVersion != "R00P07"

    /**
     * Combines two sources: the local icdVersion through isCableSmart, and an exact match of the
     * session string "00.004".
     */
    fun isOrBelowICD004(): Boolean = !isCableSmart() || SessionManager.iCDVersion == "00.004"

    /**
     * Requires isAboveICD003, isAboveICD009 and isAboveICD007 all to be true, then parses the
     * normalised session version as a float. For example, "00.012" gives 0.012 ≥ 0.010 and so
     * true, while "P27E01" does not parse and gives false. Any exception also yields false.
     */
    fun isAboveOrEqualICD010(): Boolean {
        try {
            val sessionICDVersion = SessionManager.iCDVersion.run {
                if (this.contains("L")) {
                    "0${this.replace("L", "")}"
                } else {
                    this
                }
            }
            return if (!isAboveICD003() || !isAboveICD009() || !isAboveICD007()) {
                false
            } else if (sessionICDVersion == "0.010L" || sessionICDVersion == "00.010L") {
                true
            } else {
                sessionICDVersion.toFloatOrNull() != null && sessionICDVersion.toFloat() >= 0.010F
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isAboveICD009(): Boolean {
        try {
            val sessionICDVersion = SessionManager.iCDVersion
            // The >= tests compare strings character by character, not as numbers. "00.010" >=
            // "00.009" holds because '1' sorts after '0' at the fifth character.
            return if (sessionICDVersion == "0.009L" || this.icdVersion == "0.009" || sessionICDVersion >= "00.009" || sessionICDVersion >= "0.009") {
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isAboveICD007(): Boolean {
        return try {
            // A session version that does not parse as a Double throws, and the catch returns
            // false. "00.008" parses to 0.008 and passes the 0.007 threshold unless the local
            // icdVersion is one of the listed codes.
            SessionManager.iCDVersion.check().toDouble().run {
                if (icdVersion == "P26E00"
                    || icdVersion == "P27E00"
                    || icdVersion == "P27E01"
                    || icdVersion == "R00P03"
                    || icdVersion == "R00P04"
                    || icdVersion == "R00P05"
                    || icdVersion == "R00P06"
                    || icdVersion == "R00P07"
                ) {
                    false
                } else this >= 0.007
            }
        } catch (e: Exception) {
            false
        }
    }

    fun isAboveICD003(): Boolean {
        return try {
            // Same scheme as isAboveICD007 with a threshold of 0.003, so "00.004" gives true.
            SessionManager.iCDVersion.check().toDouble().run {
                if (icdVersion == "P26E00"
                    || icdVersion == "P27E00"
                    || icdVersion == "P27E01"
                    || icdVersion == "R00P03"
                    || icdVersion == "R00P04"
                    || icdVersion == "R00P05"
                    || icdVersion == "R00P06"
                    || icdVersion == "R00P07"
                ) {
                    false
                } else this >= 0.003
            }
        } catch (e: Exception) {
            false
        }
    }

    fun disableRetryMechanism(command: String): Boolean {
        // Only units judged at or below ICD 004 can return true. A command matches when it
        // contains both the Setting value and the Config key of one of the three listed pairs.
        return if (isOrBelowICD004()) {
            when {
                command.contains(Setting.CommsTC.value)
                        && command.contains(Config.CommsTechnology.key) -> {
                    true
                }
                command.contains(Setting.InfoTC.value)
                        && command.contains(Config.SDCardTest.key) -> {
                    true
                }
                command.contains(Setting.InfoTC.value)
                        && command.contains(Config.CommsStatus.key) -> {
                    true
                }

                else -> false
            }
        } else false
    }

    /**
     * The field order here is the format that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icdVersion)
        parcel.writeString(dnoName)
        parcel.writeString(ipAddress)
        parcel.writeString(upTime)
        parcel.writeString(tempUnit)
        parcel.writeDouble(tempValue)
        parcel.writeString(softIDN)
        parcel.writeString(softRev)
        parcel.writeString(subDesc)
        parcel.writeString(transformerRating)
        parcel.writeString(subAssertName)
        parcel.writeString(projectName)
        parcel.writeString(areaName)
        parcel.writeString(sdCardTest)
        parcel.writeString(commsTechnology)
        parcel.writeString(commsStatus)
        parcel.writeString(period)
        parcel.writeByte(if (isLoading) 1 else 0)
        parcel.writeTypedList(orderList)
        parcel.writeTypedList(feederList)
        parcel.writeTypedList(tables)
        parcel.writeParcelable(signal, flags)
        parcel.writeParcelable(unitStatus, flags)
        parcel.writeParcelable(bbData, flags)
        parcel.writeParcelable(bfData, flags)
        parcel.writeParcelable(abData, flags)
        parcel.writeParcelable(afData, flags)
        parcel.writeDoubleArray(THDVoltage)
        parcel.writeDoubleArray(Frequency)
        parcel.writeDoubleArray(THDCurrent1)
        parcel.writeDoubleArray(THDCurrent2)
        parcel.writeDoubleArray(THDCurrent3)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MasterModel> {
        /**
         * Delegates to the Parcel constructor.
         */
        override fun createFromParcel(parcel: Parcel): MasterModel = MasterModel(parcel)

        override fun newArray(size: Int): Array<MasterModel?> = arrayOfNulls(size)
    }
}
