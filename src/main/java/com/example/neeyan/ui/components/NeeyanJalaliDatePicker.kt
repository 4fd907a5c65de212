/*
 * Converts dates between the Jalali and Gregorian calendars and offers a right-to-left Compose
 * field and dialog for picking a Jalali date while the caller keeps a Gregorian LocalDate.
 * gregorianToJalali counts days from a fixed base, splits them into 33-year cycles, 4-year blocks
 * and single years, then walks month lengths. jalaliToGregorian finds the Gregorian day that
 * gregorianToJalali places in month 1 and adds the day offset to it. The field shows its value
 * through gregorianToJalali and opens the dialog on click. The dialog keeps year, month and day as
 * separate state behind three dropdowns, and the field turns the confirmed JalaliDate back into a
 * LocalDate with jalaliToGregorian.
 */
package com.example.neeyan.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import java.time.LocalDate

/**
 * Converts a Jalali date by counting days from the Gregorian date of 1 Farvardin of its year.
 */
fun jalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> {
    // For jm from 1 to 12 the loop below reads at most index 10, so the leap choice, which only
    // changes index 11, does not change the sum; jm of 13 would add index 11 as well.
    // isJalaliLeapAccurate still runs, so its index rule applies to jy.
    val monthLengths = if (isJalaliLeapAccurate(jy)) {
        intArrayOf(31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30)
    } else {
        intArrayOf(31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29)
    }

    // Whole days of the months before jm; the loop is empty for jm = 1. For jm = 7 it adds six
    // 31-day months, giving 186.
    var daysBeforeMonth = 0
    for (m in 0 until jm - 1) {
        daysBeforeMonth += monthLengths[m]
    }

    // 1 Farvardin of jy falls on 20 or 21 March of jy + 621: the first day from 18 March that
    // gregorianToJalali puts in month 1. Example: 1405, jm=2, jd=5 gives 2026-03-21 + 35 days,
    // so 2026-04-25.
    val newYear = generateSequence(LocalDate.of(jy + 621, 3, 18)) { it.plusDays(1) }
        .first { gregorianToJalali(it).second == 1 }
    val result = newYear.plusDays((daysBeforeMonth + (jd - 1)).toLong())
    return Triple(result.year, result.monthValue, result.dayOfMonth)
}

internal fun gregorianToJalali(date: LocalDate): Triple<Int, Int, Int> {
    var gy = date.year
    var gm = date.monthValue
    var gd = date.dayOfMonth
    
    // Days from a fixed base to 1 January of gy, with leap days counted by integer division. For
    // 2026 this is 426*365 + 107 - 5 + 2 = 155594.
    var gregorianTotalDays = (gy - 1600) * 365 + ((gy - 1597) / 4) - ((gy - 1501) / 100) + ((gy - 1201) / 400)
    // getGregorianMonthDays takes a 0-based month, hence i - 1. For March 2026 this adds January
    // and February, 31 + 28.
    for (i in 1 until gm) {
        gregorianTotalDays += getGregorianMonthDays(i - 1, gy)
    }
    gregorianTotalDays += gd - 1
    
    // The shifted count is in Jalali-day terms. Example: 2026-03-21 gives 155594 + 59 + 20 - 79 =
    // 155594, which the steps below map to offset 0 of a year.
    var jalaliTotalDays = gregorianTotalDays - 79
    
    // 12053 = 33*365 + 8 and 1461 = 4*365 + 1, so jy is the first year of the current 4-year
    // block. For 155594: 12 cycles make 396 years, the remainder 10958 holds 7 blocks making 28
    // years, so jy = 979 + 396 + 28 = 1403.
    val jy = 979 + ((jalaliTotalDays / 12053) * 33) + 4 * ((jalaliTotalDays % 12053) / 1461)
    jalaliTotalDays %= 12053
    
    var jm: Int
    // Offset inside the 4-year block, always below 1461. For the example, 10958 % 1461 = 731.
    var remainingDaysAfterYears = jalaliTotalDays % 1461
    val jalaliYearAdjust: Int
    // The first year of a block has 366 days and the rest have 365. Offset 731 gives adjust 730 /
    // 365 = 2 and day (731 - 366) % 365 = 0, so 1405/1/1. Offset 730 gives adjust 1 and day 364.
    if (remainingDaysAfterYears >= 366) {
       jalaliYearAdjust = ((remainingDaysAfterYears - 1) / 365)
       remainingDaysAfterYears -= 366
       remainingDaysAfterYears %= 365
    } else {
       jalaliYearAdjust = 0
    }
    val exactJalaliYear = jy + jalaliYearAdjust
    
    jm = 0
    var rem = remainingDaysAfterYears
    // Peels whole months off the 0-based day of the year. For 1404, day 364 leaves 28 in month
    // index 11, whose non-leap length is 29, so 2026-03-20 becomes 1404/12/29.
    while (rem >= jalaliMonthDaysAccurate(jm, exactJalaliYear)) {
        rem -= jalaliMonthDaysAccurate(jm, exactJalaliYear)
        jm++
    }
    // rem and jm are 0-based here; both become 1-based for the caller.
    val finalDays = rem + 1
    jm++ // 1-indexed
    
    return Triple(exactJalaliYear, jm, finalDays)
}

/**
 * month is a 0-based index from 0 to 11; any other value throws from the array access.
 */
private fun getGregorianMonthDays(month: Int, year: Int): Int {
    val lengths = intArrayOf(31, if (isLeap(year)) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
    return lengths[month]
}

/**
 * Gregorian leap rule: years divisible by 400, or by 4 but not by 100.
 */
private fun isLeap(y: Int): Boolean {
    return (y % 400 == 0) || (y % 4 == 0 && y % 100 != 0)
}

/**
 * Same month table as jalaliMonthLength, but indexed 0-based. Esfand has 30 days only when
 * isJalaliLeapYear is true.
 */
private fun jalaliMonthDaysAccurate(m: Int, y: Int): Int {
    val lengths = intArrayOf(31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, if (isJalaliLeapYear(y)) 30 else 29)
    return lengths[m]
}

private fun isJalaliLeapYear(y: Int): Boolean {
    // The same 33-year cycle as the day count in gregorianToJalali, counted from 979: the first
    // year of each of its eight 4-year blocks is the 366-day one (1399, 1403, 1408, ...).
    val yearInCycle = Math.floorMod(y - 979, 33)
    // Index 32 is divisible by 4 but is excluded. That leaves eight 366-day years, matching the
    // 12053 - 8*1461 = 365 days at the end of the cycle.
    return yearInCycle % 4 == 0 && yearInCycle != 32
}

/**
 * Replaces each ASCII digit with its Persian digit and leaves every other character as it is, so
 * separators such as '/' survive unchanged.
 */
fun String.toPersianDigits(): String {
    val persianDigits = mapOf(
        '0' to '۰', '1' to '۱', '2' to '۲', '3' to '۳', '4' to '۴',
        '5' to '۵', '6' to '۶', '7' to '۷', '8' to '۸', '9' to '۹'
    )
    return this.map { persianDigits[it] ?: it }.joinToString("")
}

fun isJalaliLeap(jy: Int): Boolean {
    // Nothing calls this rule; jalaliMonthLength, and so the dialog's day list, follows the day
    // count's isJalaliLeapYear.
    return ((((jy - 474) % 2820 + 474) % 128) <= 29 && ((((jy - 474) % 2820 + 474) % 128) % 4) == 3)
}

/**
 * Unlike jalaliToGregorian, this takes the start of the year from a fixed table for 1400 to 1410.
 * Example: 1404, jm = 2, jd = 1 gives 2025-03-20 + 31 days, so 2025-04-20.
 */
fun simpleJalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> {
    val startDates = mapOf(
        1400 to LocalDate.of(2021, 3, 21),
        1401 to LocalDate.of(2022, 3, 21),
        1402 to LocalDate.of(2023, 3, 21),
        1403 to LocalDate.of(2024, 3, 20),
        1404 to LocalDate.of(2025, 3, 20),
        1405 to LocalDate.of(2026, 3, 21),
        1406 to LocalDate.of(2027, 3, 21),
        1407 to LocalDate.of(2028, 3, 20),
        1408 to LocalDate.of(2029, 3, 20),
        1409 to LocalDate.of(2030, 3, 20),
        1410 to LocalDate.of(2031, 3, 21)
    )
    
    // Years outside the table fall back to March 21st of the matching Gregorian year
    val base = startDates[jy] ?: LocalDate.of(2025 + (jy - 1404), 3, 21)
    // Month lengths come from jalaliMonthLength, so the Esfand length follows isJalaliLeapYear.
    // The sum only reaches Esfand when jm is 13 or more.
    var totalDays = 0L
    for (m in 1 until jm) {
        totalDays += jalaliMonthLength(jy, m)
    }
    totalDays += (jd - 1)
    
    val result = base.plusDays(totalDays)
    
    return Triple(result.year, result.monthValue, result.dayOfMonth)
}

/**
 * Same rule as isLeap.
 */
private fun isLeapGregorian(year: Int): Boolean {
    return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
}

/**
 * jm is 1-based. Any month outside 1 to 12 falls to the else branch and gets 30. Esfand is 30 days
 * in 1403 and 29 in 1404 under isJalaliLeapYear.
 */
fun jalaliMonthLength(jy: Int, jm: Int): Int {
    return when {
        jm in 1..6 -> 31
        jm in 7..11 -> 30
        jm == 12 -> if (isJalaliLeapYear(jy)) 30 else 29
        else -> 30
    }
}

/**
 * The dialog is open only while the remembered showDatePicker flag is true. Confirm, clear and
 * dismiss each report to the caller first where needed and then reset the flag.
 */
@Composable
fun NeeyanJalaliDatePickerField(
    isBirthday: Boolean,
    label: String,
    value: LocalDate?,
    onValueChange: (LocalDate?) -> Unit,
    modifier: Modifier = Modifier,
    isReadOnly: Boolean = false,
    isError: Boolean = false
) {
    // Both the field and the dialog are laid out right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        var showDatePicker by remember { mutableStateOf(false) }

        // The text uses ASCII digits and no zero padding: 2026-03-21 shows as "1405/1/1", and a
        // null value shows as an empty string.
        val displayText = value?.let {
            val (jy, jm, jd) = gregorianToJalali(it)
            "$jy/$jm/$jd"
        } ?: ""

        Box(modifier = modifier) {
            // The text cannot be typed into; it only changes when the dialog reports a new date.
            // Both onClick and the clickable modifier open the dialog only when isReadOnly is
            // false.
            NeeyanInput(
                value = displayText,
                onValueChange = {},
                label = label,
                enabled = true,
                onClick = {
                    if (!isReadOnly) {
                        showDatePicker = true
                    }
                },
                readOnly = true, // Prevent keyboard
                isError = isError,
                modifier = Modifier.fillMaxWidth().clickable(enabled = !isReadOnly) { showDatePicker = true }
            )
        }
        
        if (showDatePicker) {
            // The dialog works in Jalali terms only. The conversion back to LocalDate happens
            // here, so onValueChange receives a Gregorian date or null.
            NeeyanJalaliDatePickerDialog(
                isBirthday = isBirthday,
                initialJalali = value?.let { gregorianToJalali(it).let { j -> JalaliDate(j.first, j.second, j.third) } },
                onConfirm = { jDate ->
                    val gDateTrip = jalaliToGregorian(jDate.year, jDate.month, jDate.day)
                    onValueChange(LocalDate.of(gDateTrip.first, gDateTrip.second, gDateTrip.third))
                    showDatePicker = false
                },
                onClear = {
                    onValueChange(null)
                    showDatePicker = false
                },
                onDismiss = { showDatePicker = false }
            )
        }
    }
}


@Composable
fun NeeyanJalaliDatePickerDialog(
    isBirthday: Boolean,
    initialJalali: JalaliDate?,
    onConfirm: (JalaliDate) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // now and currentJy are remembered, so the year range stays fixed while the dialog is
        // shown.
        val now = remember { LocalDate.now() }
        val (currentJy, _, _) = remember { gregorianToJalali(now) }
        // Example with currentJy 1404: birthdays get 1304..1409, other dates get 1400..1409.
        val startYear = if (isBirthday) (currentJy - 100).coerceAtLeast(1300) else (currentJy - 5).coerceAtLeast(1400)
        val endYear = if (isBirthday) (currentJy + 5).coerceAtMost(1450) else (currentJy + 5).coerceAtMost(1410)

        val years = remember(currentJy) { (startYear..endYear).toList() }
        val months = remember { listOf("فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند") }

        // An initial year is clamped into the range. The month and day are not clamped here; the
        // day is corrected below against daysInMonth.
        var selectedYear = remember { mutableStateOf(initialJalali?.year?.coerceIn(startYear, endYear) ?: currentJy) }
        var selectedMonth = remember { mutableStateOf(initialJalali?.month ?: 1) }
        var selectedDay = remember { mutableStateOf(initialJalali?.day ?: 1) }

        // Re-evaluates when the selected year or month changes, so moving to Esfand of a non-leap
        // year gives 29.
        val daysInMonth by derivedStateOf {
            jalaliMonthLength(selectedYear.value, selectedMonth.value)
        }

        // Auto-fix day if out of bounds when switching months
        if (selectedDay.value > daysInMonth) {
            // Writing the state during composition triggers another pass with the corrected day.
            // Example: day 31 in Farvardin, then switching to Mehr, sets the day to 30.
            selectedDay.value = daysInMonth
        }

        // None of the buttons closes the dialog by itself: confirm, clear and cancel only call the
        // caller's lambdas. Tapping outside calls onDismiss.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        onConfirm(
                            JalaliDate(
                                selectedYear.value,
                                selectedMonth.value,
                                selectedDay.value
                            )
                        )
                    }
                ) {
                    Text("تایید", color = MaterialTheme.colorScheme.primary)
                }
            },
            dismissButton = {
                Row {
                    TextButton(onClick = onClear) {
                        Text("پاک کردن", color = MaterialTheme.colorScheme.error)
                    }
                    TextButton(onClick = onDismiss) {
                        Text("انصراف", color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            },
            title = {
                Text("انتخاب تاریخ")
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Day Selector
                    JalaliDropdown(
                        label = "روز",
                        options = (1..daysInMonth).map { it.toString() },
                        selectedIndex = selectedDay.value - 1,
                        onSelectedIndexChange = { selectedDay.value = it + 1 }
                    )

                    // Month Selector
                    JalaliDropdown(
                        label = "ماه",
                        options = months,
                        selectedIndex = selectedMonth.value - 1,
                        onSelectedIndexChange = { selectedMonth.value = it + 1 }
                    )

                    // Year Selector
                    JalaliDropdown(
                        label = "سال",
                        options = years.map { it.toString() },
                        selectedIndex = years.indexOf(selectedYear.value),
                        onSelectedIndexChange = { selectedYear.value = years[it] }
                    )
                }
            }
        )
    }
}

/**
 * The menu position is tied to the read-only text field through menuAnchor. A selectedIndex
 * outside the options, such as the -1 from indexOf, shows an empty string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun JalaliDropdown(
    label: String,
    options: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = Modifier.fillMaxWidth()
    ) {
        OutlinedTextField(
            value = options.getOrElse(selectedIndex) { "" },
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Picking an entry reports only its index; the caller maps it back to a value, for
            // example index + 1 for a day.
            options.forEachIndexed { index, optionText ->
                DropdownMenuItem(
                    text = { Text(optionText) },
                    onClick = {
                        onSelectedIndexChange(index)
                        expanded = false
                    }
                )
            }
        }
    }
}

fun isJalaliLeapAccurate(jy: Int): Boolean {
    // Known leap years in Jalali calendar pattern (33-year cycle)
    val leapYears = arrayOf(
        true, false, false, false, true, false, false, true, false, false, false, true,
        false, false, true, false, false, false, true, false, false, true, false, false,
        false, true, false, false, true, false, false, false, true
    )
    // Uses a 33-entry table indexed by (jy - 1) % 33. Example: 1403 gives 1402 % 33 = 16, and
    // entry 16 is false.
    val indexInCycle = ((jy - 1) % 33)
    return leapYears[indexInCycle]
}
