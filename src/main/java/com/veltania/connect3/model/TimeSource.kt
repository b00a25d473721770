/*
 * Pairs each time source's display name with its numeric value.
 */
package com.veltania.connect3.model

enum class TimeSource(val sourceName: String, val value: Int) {
    DataCenterTime ("Data Center Time",0),
    GSMTime ("GSM Time",1);
    companion object{
        /**
         * The match is on the exact display name; any unknown or differently cased string falls
         * back to Data Center Time, value 0.
         */
        fun getTimeSourceValue(sourceName:String): Int {
            return when(sourceName){
                "Data Center Time" -> DataCenterTime.value
                "GSM Time" -> GSMTime.value
                else -> DataCenterTime.value
            }
        }
    }
}
