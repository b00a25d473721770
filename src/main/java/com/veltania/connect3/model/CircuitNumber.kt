/*
 * Enumerates circuit numbers 1 to 18. Each has its decimal text and a two-digit uppercase hex
 * string, and the companion converts the text form to the hex form.
 */
package com.veltania.connect3.model

enum class CircuitNumber(val id: Int, val type: String, val value: String) {
    CN1(1,"1","01"),
    CN2(2,"2","02"),
    CN3(3,"3","03"),
    CN4(4,"4","04"),
    CN5(5,"5","05"),
    CN6(6,"6","06"),
    CN7(7,"7","07"),
    CN8(8,"8","08"),
    CN9(9,"9","09"),
    CN10(10,"10","0A"),
    CN11(11,"11","0B"),
    CN12(12,"12","0C"),
    CN13(13,"13","0D"),
    CN14(14,"14","0E"),
    CN15(15,"15","0F"),
    CN16(16,"16","10"),
    CN17(17,"17","11"),
    CN18(18,"18","12");

    companion object {
        /**
         * 1 to 18 give their hex values, such as "01" and "0A" for "10". Anything else gives "".
         */
        fun getCircuitNumberValue(type: String): String {
            // Values 1 to 9 are matched one by one, while 10 to 18 build the constant name, so
            // "12" gives CN12.value, which is "0C". The explicit list keeps valueOf from throwing
            // on other names.
            return when (type) {
                "1" -> CN1.value
                "2" -> CN2.value
                "3" -> CN3.value
                "4" -> CN4.value
                "5" -> CN5.value
                "6" -> CN6.value
                "7" -> CN7.value
                "8" -> CN8.value
                "9" -> CN9.value
                "10", "11", "12", "13", "14", "15", "16", "17", "18" -> valueOf("CN$type").value
                else -> ""
            }
        }
    }
}
