/*
 * Order is a parcelable model for one entry: an integer type code, key, value and hint strings, a
 * drawable resource, nested child orders and a Table. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, so any field added to one must be added to the
 * other at the matching position.
 */
package com.veltania.connect3.model

import android.os.Parcel
import android.os.Parcelable
import com.veltania.connect3.R
import com.veltania.connect3.helper.check

class Order() : Parcelable {
    var type: Int = OrderType.Space.type
    var key: String = ""
    var value: String = ""
    var hint: String = ""
    var drawableRes: Int = R.color.flat_dark_yellow
    var orderList: ArrayList<Order> = ArrayList()
    var table: Table = Table()

    constructor(type: Int = OrderType.Space.type, key: String = "", value: String = "",
            hint: String = "", orderList: ArrayList<Order> = ArrayList(), drawableRes: Int = R.drawable.back_edt_grey,table: Table = Table()) : this() {
        this.type = type
        this.key = key
        this.value = value
        this.hint = hint
        this.orderList = orderList
        this.drawableRes = drawableRes
        this.table = table
    }

    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        key = parcel.readString().check()
        hint = parcel.readString().check()
        value = parcel.readString().check()
        // Child orders are rebuilt recursively through this same CREATOR; a null list comes back
        // as an empty list.
        orderList = parcel.createTypedArrayList(CREATOR) ?: arrayListOf()
        // The Table is read with its own class loader, and a null Table falls back to a new empty
        // one.
        table = parcel.readParcelable(Table::class.java.classLoader)?:Table()
    }

    /**
     * The write order is type, key, hint, value, list, table. Hint comes before value here,
     * matching the reads above rather than the declaration order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(key)
        parcel.writeString(hint)
        parcel.writeString(value)
        parcel.writeTypedList(orderList)
        parcel.writeParcelable(table,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }

}
