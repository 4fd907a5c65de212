/*
 * Shows a fixed placeholder blank screen for the online translator route and ignores its
 * back-stack entry.
 */
package com.example.neeyan

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry

@Suppress("FunctionName")
@androidx.compose.runtime.Composable
fun AnimatedContentScope.TranslatorOnlineRoute(it: NavBackStackEntry) {
    BlankScreen("مترجم آنلاین (به زودی ...)")
}
