/*
 * Pins the Jalali date helpers to fixed dates in both directions: year starts, a mid-year day, and
 * the 30th of the twelfth month in years that have one, plus that month's length. Jalali dates are
 * year, month, day triples.
 */
package com.example.neeyan

import com.example.neeyan.ui.components.gregorianToJalali
import com.example.neeyan.ui.components.jalaliMonthLength
import com.example.neeyan.ui.components.jalaliToGregorian
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Jalali conversions of the date field, which the request form's dates rest on. */
class JalaliDateTest {
    @Test
    fun jalaliToGregorianCountsFromTheFirstDayOfItsOwnYear() {
        assertEquals(Triple(2025, 3, 21), jalaliToGregorian(1404, 1, 1))
        assertEquals(Triple(2026, 4, 25), jalaliToGregorian(1405, 2, 5))
        assertEquals(Triple(2027, 3, 21), jalaliToGregorian(1406, 1, 1))
        // The last day of 1403 falls the day before 1404 begins, so 1403's twelfth month has 30
        // days.
        assertEquals(Triple(2025, 3, 20), jalaliToGregorian(1403, 12, 30))
    }

    @Test
    fun gregorianToJalaliReachesTheLastDayOfLeapYears() {
        assertEquals(Triple(1403, 12, 30), gregorianToJalali(LocalDate.of(2025, 3, 20)))
        assertEquals(Triple(1399, 12, 30), gregorianToJalali(LocalDate.of(2021, 3, 20)))
        assertEquals(Triple(1404, 12, 29), gregorianToJalali(LocalDate.of(2026, 3, 20)))
    }

    @Test
    fun theDialogsEsfandFollowsTheSameLeapYears() {
        // The same rule as the conversions gives 1408 a 30-day twelfth month and 1404 only 29.
        assertEquals(30, jalaliMonthLength(1408, 12))
        assertEquals(29, jalaliMonthLength(1404, 12))
    }
}
