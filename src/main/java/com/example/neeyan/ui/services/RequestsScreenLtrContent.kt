package com.example.neeyan.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

class RequestsScreenLtrContent(
    private val hasPending: Boolean,
    private val onOpenNewRequest: () -> Unit,
    private val showFabBlockedDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Forces left-to-right layout for everything SignLangRequestsFab draws, even under a
        // right-to-left locale; without it the whole screen mirrors.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Ltr
        ) {
            SignLangRequestsFab(
            hasPending = hasPending,
            onOpenNewRequest = onOpenNewRequest,
            showInfoDialog = showFabBlockedDialog,
            )
        }
    }
}
