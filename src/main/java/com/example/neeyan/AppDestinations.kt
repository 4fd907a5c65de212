/*
 * Enumerates three top-level app destinations, each pairing a Persian label with a default
 * Material icon; the declaration order sets each entry's ordinal.
 */
package com.example.neeyan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Home
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppDestinations(
    val label: String,
    val icon: ImageVector,
){
    HOME("خانه", Icons.Default.Home),
    SERVICES("خدمات", Icons.Default.Dashboard),
    PROFILE("پروفایل", Icons.Default.AccountCircle),
}
