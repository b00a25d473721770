/*
 * A titled grid of cells that can be parcelled between screens; the row count is written first,
 * then each row as its own typed list.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A titled table of cells, one list per row.
 */
class Table(
    var title: String = "",
    var data: ArrayList<ArrayList<Cell>> = arrayListOf()
) : Parcelable {

    /**
     * Kotlin evaluates these arguments left to right, so the title is read before the row count,
     * matching the write order; a row that reads back as null becomes an empty row.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        ArrayList((0 until parcel.readInt()).map { parcel.createTypedArrayList(Cell.CREATOR) ?: arrayListOf() })
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(data.size)
        data.forEach { parcel.writeTypedList(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Table> {
        override fun createFromParcel(parcel: Parcel): Table {
            return Table(parcel)
        }

        override fun newArray(size: Int): Array<Table?> {
            return arrayOfNulls(size)
        }
    }
}
