/*
 * A name and signal strength pair that can be parcelled, so a list of networks or the GSM operator
 * can be passed between screens.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A Wi-Fi network or the unit's GSM operator: title is the name, level the signal strength.
 */
class Signal() : Parcelable {
    var title: String = ""
    var level: Int = 0

    constructor(title: String) : this() {
        this.title = title
    }

    /**
     * Fields are read in the order writeToParcel writes them, title then level; a null title comes
     * back as an empty string.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString() ?: ""
        level = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(level)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Signal> {
        override fun createFromParcel(parcel: Parcel): Signal {
            return Signal(parcel)
        }

        override fun newArray(size: Int): Array<Signal?> {
            return arrayOfNulls(size)
        }
    }
}
