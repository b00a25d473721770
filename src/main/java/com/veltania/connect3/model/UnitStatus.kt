/*
 * UnitStatus holds GSM, DC and LED status keys as strings, each starting at Status.Weak.key, and
 * carries them across a Parcel.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable
import com.veltania.connect3.helper.check

class UnitStatus() : Parcelable {
    var gsmStatus = Status.Weak.key
    var dcStatus = Status.Weak.key
    var ledStatus = Status.Weak.key

    /**
     * The strings are read in the same order writeToParcel writes them: gsm, dc, led. Reordering
     * either side silently swaps values, and each nullable read passes through check() before
     * assignment.
     */
    constructor(parcel: Parcel) : this() {
        gsmStatus = parcel.readString().check()
        dcStatus = parcel.readString().check()
        ledStatus = parcel.readString().check()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gsmStatus)
        parcel.writeString(dcStatus)
        parcel.writeString(ledStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework uses this CREATOR companion to rebuild single UnitStatus objects and arrays
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UnitStatus> {
        override fun createFromParcel(parcel: Parcel): UnitStatus {
            return UnitStatus(parcel)
        }

        override fun newArray(size: Int): Array<UnitStatus?> {
            return arrayOfNulls(size)
        }
    }

}
