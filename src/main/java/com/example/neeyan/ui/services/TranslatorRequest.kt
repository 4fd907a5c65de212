/*
 * Read-only request that keeps its date and start time as plain strings. Its dateJalali getter
 * parses the date string again on every read and formats the result with Persian digits.
 */
package com.example.neeyan.ui.services

import java.time.LocalDate
import java.time.format.DateTimeFormatter

data class TranslatorRequest(
    val id: Long,
    val date: String,          // yyyy-MM-dd
    val startTime: String,
    val durationMinutes: Float,
    val destination: String,
    val state: TranslatorRequestState
) {
    val dateJalali: String
        get() {
            val formatter = DateTimeFormatter
                .ofPattern("yyyy-MM-dd")

            // LocalDate.parse throws DateTimeParseException when date does not match yyyy-MM-dd,
            // so any read of dateJalali can fail.
            val localDate = LocalDate.parse(date, formatter)

            val (jy, jm, jd) = gregorianToJalali(localDate)

            return toPersianDigits(
                String.format("%04d/%02d/%02d", jy, jm, jd)
            )
        }
}
