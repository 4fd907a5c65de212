/*
 * Opens the sign-language service screen for the request id in the back-stack arguments, with mode
 * defaulting to editable.
 */
package com.example.neeyan

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import com.example.neeyan.ui.services.SignLangServiceScreen

@Suppress("FunctionName")
@androidx.compose.runtime.Composable
fun AnimatedContentScope.SignFormRoute(backStackEntry: NavBackStackEntry) {
    val idStr = backStackEntry.arguments?.getString("id")
    // A missing or non-numeric id such as abc gives null and shows the blank screen.
    val id = idStr?.toLongOrNull()
    val modeArg = backStackEntry.arguments?.getString("mode") ?: "editable"
    if (id == null) {
        BlankScreen("درخواست پیدا نشد")
    } else {
        SignLangServiceScreen(requestId = id, mode = modeArg)
    }
}
