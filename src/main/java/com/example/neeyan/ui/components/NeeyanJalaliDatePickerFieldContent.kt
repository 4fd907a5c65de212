/*
 * Shows a date in the Jalali calendar with Persian digits in a read-only outlined field, while the
 * caller keeps the value as a Gregorian LocalDate. The value is converted to Jalali for display
 * and as the dialog's starting date, and a confirmed Jalali pick is converted back before reaching
 * onValueChange. Whether the dialog is open is local state: the icon button sets it and each
 * dialog callback clears it.
 */
package com.example.neeyan.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.time.LocalDate

@Composable
fun NeeyanJalaliDatePickerField(
    value: LocalDate?,
    onValueChange: (LocalDate?) -> Unit,
    label: String,
    isEditable: Boolean,
    isRequired: Boolean,
    isBirthday: Boolean,
    modifier: Modifier,
) {
    // remember keeps this flag across recompositions while the field stays in composition.
    var isDialogOpen by remember { mutableStateOf(false) }

    val jalaliDate = value?.let {
        val (jy, jm, jd) = gregorianToJalali(it)
        JalaliDate(jy, jm, jd)
    }

    // Zero-padding gives a fixed width, so Jalali 1402, month 7, day 5 becomes 1402/07/05 before
    // digit conversion; with no value, a prompt is shown, and a longer one when the field is not
    // required.
    val displayValue = jalaliDate?.let {
        "%04d/%02d/%02d".format(it.year, it.month, it.day).toPersianDigits()
    } ?: if (isRequired) "تاریخ را انتخاب کنید" else "تاریخ را انتخاب کنید (اختیاری)"

    // Read-only field; the date is chosen through the dialog
    OutlinedTextField(
        value = displayValue,
        onValueChange = { },
        modifier = modifier.fillMaxWidth(),
        enabled = isEditable,
        readOnly = true,
        label = {
            Text(
                if (isRequired) "$label *" else label,
                color = if (isRequired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            )
        },
        trailingIcon = {
            IconButton(
                onClick = { isDialogOpen = true },
                enabled = isEditable
            ) {
                Icon(
                    Icons.Default.DateRange,
                    contentDescription = "انتخاب تاریخ",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    )

    // Confirm, clear and dismiss all close the dialog, but only confirm and clear call
    // onValueChange.
    if (isDialogOpen) {
        NeeyanJalaliDatePickerDialog(
            isBirthday = isBirthday,
            initialJalali = jalaliDate,
            onConfirm = {
                val gregorian = it?.let { jd ->
                    val (gy, gm, gd) = jalaliToGregorian(jd.year, jd.month, jd.day)
                    // LocalDate.of throws if the converted triple is not a valid Gregorian date.
                    LocalDate.of(gy, gm, gd)
                }
                onValueChange(gregorian)
                isDialogOpen = false
            },
            onClear = {
                onValueChange(null)
                isDialogOpen = false
            },
            onDismiss = { isDialogOpen = false }
        )
    }
}
