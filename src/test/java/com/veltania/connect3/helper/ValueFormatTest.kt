/*
 * Checks the value decoding and formatting helpers on fixed inputs, including under a default
 * locale other than the phone's.
 */
package com.veltania.connect3.helper

import com.veltania.connect3.R
import com.veltania.connect3.model.CellType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.util.Locale

/** How the unit's values and times are decoded and shown. */
class ValueFormatTest {

    @Test
    fun unitValuesDecodeToTheirMagnitude() {
        // 2.12506f is 0x40080100: the unit sends its bytes little-endian, 01 and 08 below 0x10.
        assertEquals(2.125, "\u0000\u0001\u0008\u0040".decodeValue(), 0.0)
        // remove cuts off everything after the third decimal instead of rounding, so .5678 becomes
        // .567, not .568; the exact 2.125 above shows decodeValue cuts the same way.
        assertEquals(1234.567, 1234.5678.remove(), 0.0)
    }

    @Test
    fun valuesAndTimesFormatWhateverThePhonesLocaleAndTheDate() {
        val locale = Locale.getDefault()
        try {
            // The default locale is swapped inside try and restored in finally, so a failing
            // assert cannot leak the German locale into later tests.
            Locale.setDefault(Locale.GERMANY)
            assertEquals(2.3, Helper.roundOffDouble(2.345, 1), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
        // Twelve digits, read as a two-digit year followed by month, day, hour, minute and second,
        // are rewritten in the given pattern with a four-digit year.
        assertEquals("2025-12-31 23:59:58", "251231235958".formatDateTime("yyyy-MM-dd HH:mm:ss"))
    }

    @Test
    fun aMissingValueIsNoCrash() {
        assertEquals(R.drawable.back_white_with_border, (null as Double?).getColor(CellType.PhaseAngle, 10.0))
        assertFalse(CheckCharacters.removeCharacterOnEditText())
    }
}
