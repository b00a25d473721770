/*
 * Holds a table cell's text together with color, background, size resource ids and a header flag.
 * The cell is Parcelable, so it can travel in a Bundle. writeToParcel and the Parcel constructor
 * form a pair, and they must list the same fields in the same order.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable
import com.veltania.connect3.R
import com.veltania.connect3.helper.check

class Cell() : Parcelable {

    var data: String = ""
    var color: Int = R.color.white
    var res: Int = R.drawable.back_white_with_border
    var size: Int = R.dimen.size40dp
    var isHeader: Boolean = false

    constructor(parcel: Parcel) : this() {
        // Reads data, color, size and isHeader in exactly the order writeToParcel writes them.
        // Changing one order without the other shifts every value that follows.
        data = parcel.readString().check()
        color = parcel.readInt()
        size = parcel.readInt()
        isHeader = parcel.readByte() != 0.toByte()
    }

    /**
     * Color is not a parameter here, so a cell built this way stays R.color.white until it is set
     * afterwards.
     */
    constructor(
        data: String = "0.0",
        res: Int = R.drawable.back_white_with_border,
        isHeader: Boolean = false,
        size: Int = R.dimen.size40dp
    ) : this() {
        this.data = data
        this.res = res
        this.isHeader = isHeader
        this.size = size
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(data)
        parcel.writeInt(color)
        parcel.writeInt(size)
        // Stored as a single byte, 1 or 0. The reader treats any nonzero byte as true.
        parcel.writeByte(if (isHeader) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cell> {
        override fun createFromParcel(parcel: Parcel): Cell {
            return Cell(parcel)
        }

        /**
         * Used by Parcelable array unparceling. The slots start null and are filled by
         * createFromParcel.
         */
        override fun newArray(size: Int): Array<Cell?> {
            return arrayOfNulls(size)
        }
    }
}
