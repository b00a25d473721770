/*
 * Measured numbers that can be parcelled between screens: one flat row in value and a list of rows
 * in values.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Measured values: value holds one row (busbar voltages), values one row per phase or feeder.
 */
class TableValue(
    var value: ArrayList<Double> = arrayListOf(),
    var values: ArrayList<ArrayList<Double>> = arrayListOf()
) : Parcelable {

    /**
     * Reads in write order: the flat row, then the row count, then that many rows. A null array
     * becomes an empty list, so two written rows of three doubles come back as two lists of three.
     */
    constructor(parcel: Parcel) : this(
        parcel.createDoubleArray()?.toCollection(ArrayList()) ?: arrayListOf(),
        ArrayList((0 until parcel.readInt()).map { parcel.createDoubleArray()?.toCollection(ArrayList()) ?: arrayListOf() })
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDoubleArray(value.toDoubleArray())
        parcel.writeInt(values.size)
        values.forEach { parcel.writeDoubleArray(it.toDoubleArray()) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TableValue> {
        override fun createFromParcel(parcel: Parcel): TableValue {
            return TableValue(parcel)
        }

        override fun newArray(size: Int): Array<TableValue?> {
            return arrayOfNulls(size)
        }
    }
}
