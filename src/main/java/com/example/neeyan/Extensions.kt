/*
 * Adds Context helpers that show a toast with the given message, using the platform's short or
 * long duration.
 */
package com.example.neeyan

import android.content.Context
import android.widget.Toast

fun Context.showShortToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.showLongToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
