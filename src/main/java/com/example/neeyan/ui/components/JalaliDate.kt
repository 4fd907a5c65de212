package com.example.neeyan.ui.components

/**
 * A Jalali (Persian calendar) date; month and day are 1-based.
 */
data class JalaliDate(
    val year: Int,
    val month: Int,
    val day: Int
)
