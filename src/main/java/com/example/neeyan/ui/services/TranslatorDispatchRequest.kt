/*
 * Holds one translator dispatch in mutable fields and derives display strings from them on every
 * read: a Jalali date, a start time and a readable duration, each passed through toPersianDigits.
 * Because the getters recompute each time, any change to date, startTime or durationMinutes shows
 * up on the next read.
 */
package com.example.neeyan.ui.services

import java.time.LocalDate
import java.time.LocalTime

data class TranslatorDispatchRequest(

    // Backend id
    var id: Long,

    var date: LocalDate,
    var startTime: LocalTime,

    var durationMinutes: Int,   // مدت زمان به دقیقه
    var destination: String,

    var extraNotes: String = "",

    var status: TranslatorDispatchStatus,

    // مختصات مقصد
    var latitude: Double? = null,
    var longitude: Double? = null,

    // آدرس متنی مقصد
    var addressText: String? = null
) {

    // تاریخ شمسی برای UI
    val dateJalali: String
        get() {

            // The three numbers returned here are zero-padded to a 4-digit year and 2-digit month
            // and day before digit conversion.
            val (jy, jm, jd) = gregorianToJalali(
                date.year,
                date.monthValue,
                date.dayOfMonth
            )

            return toPersianDigits(
                String.format("%04d/%02d/%02d", jy, jm, jd)
            )
        }

    // ساعت شروع
    val time: String
        get() {
            return toPersianDigits(
                String.format("%02d:%02d", startTime.hour, startTime.minute)
            )
        }

    // مدت زمان خوانا
    val durationText: String
        get() {

            // For example, 135 minutes splits into 2 hours and 15 minutes, and both parts are
            // appended; a part is appended only when it is positive.
            val hours = durationMinutes / 60
            val minutes = durationMinutes % 60

            val builder = StringBuilder()

            if (hours > 0)
                builder.append("${toPersianDigits(hours.toString())} ساعت ")

            if (minutes > 0)
                builder.append("${toPersianDigits(minutes.toString())} دقیقه")

            if (hours == 0 && minutes == 0)
                builder.append("—")

            // The trim drops the space left after the hours when there are no minutes, so 120
            // gives just the hours part.
            return builder.toString().trim()
        }

}
