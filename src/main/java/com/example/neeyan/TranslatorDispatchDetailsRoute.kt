/*
 * Reads a request id and mode from the navigation arguments, then shows the translator service
 * screen for that request, or a blank screen if the id is missing.
 */
package com.example.neeyan

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.neeyan.ui.services.TranslatorServiceScreen

@Composable
fun AnimatedContentScope.TranslatorDispatchDetailsRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // A missing argument and non-numeric text such as "abc" both give null.
    val requestId = backStackEntry.arguments?.getString("id")?.toLongOrNull()
    // With no mode argument, the title falls back to "editable".
    val mode = backStackEntry.arguments?.getString("mode") ?: "editable"

    // Returning early means TranslatorServiceScreen never gets a null id.
    if (requestId == null) {
        return BlankScreen(title = "درخواست پیدا نشد")
    }
    // Back, approve and reject all just pop the back stack.
    TranslatorServiceScreen(
        requestId = requestId,
        title = mode,
        onBack = { navController.popBackStack() },
        onApprove = {
            navController.popBackStack()
        },
        onReject = {
            navController.popBackStack()
        }
    )
}
