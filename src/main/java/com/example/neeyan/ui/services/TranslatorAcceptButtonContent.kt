/*
 * Composable confirm button for the accept dialog. Its label comes from AcceptConfirmLabel. A
 * click hands the auth info, request, shared request list and dialog state to
 * acceptTranslatorRequest.
 */
package com.example.neeyan.ui.services

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.neeyan.auth.AuthInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TranslatorAcceptButtonContent(
    private val scope: CoroutineScope,
    private val authInfo: AuthInfo,
    private val request: TranslatorRequest,
    private val requests: MutableState<List<TranslatorRequest>>,
    private val acceptConfirmationDialog: MutableState<TranslatorRequest?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                scope.launch {
                    acceptTranslatorRequest(authInfo, request, requests, acceptConfirmationDialog)
                }
            }
        ) {
            AcceptConfirmLabel()
        }
    }
}
