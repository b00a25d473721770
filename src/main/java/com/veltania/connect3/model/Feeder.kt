/*
 * Holds one feeder's settings as mutable strings and makes them Parcelable, so a Feeder can pass
 * between Android components. The default-valued constructor fills the fields directly. The Parcel
 * constructor and writeToParcel must handle the same seven fields in the same order, with value
 * before key, so that a round trip restores every field. CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable

import com.veltania.connect3.helper.check

class Feeder() : Parcelable {
    var feederKey: String = ""
    var feederValue: String = ""
    var sensorType: String = SensorType.NFU.type
    var channelType: String = ChannelType.Feeder.type
    var circuitNumber: String = ""
    var phase: String = ""
    /**
     * The no-argument constructor leaves fuseRating empty, while the secondary constructor
     * defaults it to FuseRating.UNKNOWN.type, "Unknown".
     */
    var fuseRating: String = ""

    constructor(
        feederKey: String = "",
        feederValue: String = "",
        sensorType: String = SensorType.NFU.type,
        channelType: String = ChannelType.Feeder.type,
        circuitNumber: String = "",
        phase: String = "",
        fuseRating: String = FuseRating.UNKNOWN.type,
    ) : this() {
        this.feederKey = feederKey
        this.feederValue = feederValue
        this.sensorType = sensorType
        this.channelType = channelType
        this.circuitNumber = circuitNumber
        this.phase = phase
        this.fuseRating = fuseRating
    }

    /**
     * Reads in exactly the order writeToParcel writes, feederValue first and then feederKey.
     * Changing the order on only one side would swap key and value. Each nullable readString
     * result goes through check() to become a String.
     */
    constructor(parcel: Parcel) : this() {
        feederValue = parcel.readString().check()
        feederKey = parcel.readString().check()
        sensorType = parcel.readString().check()
        channelType = parcel.readString().check()
        circuitNumber = parcel.readString().check()
        phase = parcel.readString().check()
        fuseRating = parcel.readString().check()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feederValue)
        parcel.writeString(feederKey)
        parcel.writeString(sensorType)
        parcel.writeString(channelType)
        parcel.writeString(circuitNumber)
        parcel.writeString(phase)
        parcel.writeString(fuseRating)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Feeder the static CREATOR field that Android looks up
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<Feeder> {
        override fun createFromParcel(parcel: Parcel): Feeder {
            return Feeder(parcel)
        }

        override fun newArray(size: Int): Array<Feeder?> {
            return arrayOfNulls(size)
        }
    }


}
