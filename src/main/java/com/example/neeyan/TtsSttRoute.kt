/*
 * Route content for speech-text conversion: it ignores its back-stack entry and shows
 * TtsSttScreenContainer with no arguments.
 */
package com.example.neeyan

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import com.example.neeyan.ui.services.TtsSttScreenContainer

@Suppress("FunctionName")
@androidx.compose.runtime.Composable
fun AnimatedContentScope.TtsSttRoute(it: NavBackStackEntry) {
    TtsSttScreenContainer()
}
