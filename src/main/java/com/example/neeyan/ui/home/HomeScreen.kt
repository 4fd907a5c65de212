/*
 * Lays out the home tab as a scrolling right-to-left column: a greeting, then four service tiles.
 * Each tile only calls its own callback, so the caller decides where it leads, and the screen
 * keeps no state of its own.
 */
package com.example.neeyan.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.neeyan.ServiceTile

/**
 * Home tab: one shortcut card per callback, drawn like the services home tiles.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onOpenTts: () -> Unit,
    onOpenUrgent: () -> Unit,
    onOpenTranslation: () -> Unit,
    onOpenProfile: () -> Unit
) {
    // Rtl is provided here, so Alignment.Start puts the greeting and tiles at the right edge
    // whatever the device's layout direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The caller's modifier comes first, then fill, padding and scroll. Because padding comes
        // before verticalScroll, the 16 dp margin sits outside the scrolling area and does not
        // move with the tiles.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("به نیان خوش آمدی", style = MaterialTheme.typography.titleLarge)

            // This tile and the last two take their accent from the theme's color scheme, so they
            // follow the app theme.
            ServiceTile(
                title = "تبدیل گفتار ↔ متن",
                subtitle = "گفتار اطراف را بخوان و متن خودت را با صدا پخش کن.",
                icon = Icons.Default.Mic,
                accentColor = MaterialTheme.colorScheme.primary,
                onClick = onOpenTts
            )
            // The urgent tile uses a fixed accent color instead of a theme color, so it looks the
            // same under any theme.
            ServiceTile(
                title = "کمک فوری (SOS)",
                subtitle = "فوریت را همراه با موقعیت مکانی برای اپراتور بفرست.",
                icon = Icons.Default.Warning,
                accentColor = Color(0xFFD32F2F),
                onClick = onOpenUrgent
            )
            ServiceTile(
                title = "مترجم زبان اشاره",
                subtitle = "درخواست‌های مترجم زبان اشاره را ببین و مدیریت کن.",
                icon = Icons.Default.AccessibilityNew,
                accentColor = MaterialTheme.colorScheme.tertiary,
                onClick = onOpenTranslation
            )
            ServiceTile(
                title = "پروفایل",
                subtitle = "اطلاعات و تصویر حساب خودت را ویرایش کن.",
                icon = Icons.Default.AccountCircle,
                accentColor = MaterialTheme.colorScheme.secondary,
                onClick = onOpenProfile
            )
        }
    }
}
