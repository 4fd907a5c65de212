/*
 * Shows an error message to the user as a short toast.
 */
package com.example.neeyan.auth

import android.content.Context
import com.example.neeyan.showShortToast

suspend fun showErrorToast(context: Context, errorMessage: String) {
    context.showShortToast(errorMessage)
}
