/*
 * Builds a screen that lists sign-language translator requests and shows an info dialog. Content
 * loads the requests once into a state list. It then hands that list and several other shared
 * MutableState holders to the floating button and content composables, so changes they make
 * recompose this screen. The class itself only keeps the navigation and cancel callbacks from its
 * caller and passes them down unchanged.
 */
package com.example.neeyan.ui.services

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.neeyan.auth.AuthRepositoryImpl

@Suppress("FunctionNaming")
internal class SignLangRequestsScreen(
    private val onOpenNewRequest: () -> Unit,
    private val modifier: Modifier,
    private val onOpenDetails: (TranslatorRequest) -> Unit,
    private val onEditRequest: (TranslatorRequest) -> Unit,
    private val onCancelRequestServer: (TranslatorRequest, String) -> Unit
) {
    @Composable
    fun Content() {
        val context = LocalContext.current
        // Remembered so recomposition does not build a new repository; authInfo below is still
        // read on every recomposition.
        val authRepository = remember { AuthRepositoryImpl(context) }
        val authInfo = authRepository.authInfo
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        val requests = remember { mutableStateOf(emptyList<TranslatorRequest>()) }
        // Loads the requests once when the screen first enters composition
        LaunchedEffect(Unit) {
            // The effect is keyed on Unit, so it runs only on the first composition and uses the
            // authInfo read at that moment; a later recomposition with different authInfo does not
            // reload the list.
            loadSignLangRequests(
                authInfo = authInfo,
                requests = requests
            )
        }

        // Recomputed from the current list on every recomposition; for example, with three
        // requests of which one is PENDING, this is true, and the button receives the new value.
        val hasPending = requests.value.any { it.state == TranslatorRequestState.PENDING }
        // The floating button receives this holder so it can open the dialog below; dismissing the
        // dialog sets it back to false.
        val showInfoDialog = remember { mutableStateOf(false) }
        // Both holders go to the content composable, which reads and writes them; they start as
        // null and an empty comment, and remember keeps them across recompositions.
        val requestToCancel = remember { mutableStateOf<TranslatorRequest?>(null) }
        val cancelComment = remember { mutableStateOf("") }

        Scaffold(
            floatingActionButton = {
                SignLangRequestsFab(
                    hasPending = hasPending,
                    onOpenNewRequest = onOpenNewRequest,
                    showInfoDialog = showInfoDialog
                )
            }
        ) { innerPadding ->
            SignLangRequestsContent(
                innerPadding = innerPadding,
                modifier = modifier,
                onOpenNewRequest = onOpenNewRequest,
                onOpenDetails = onOpenDetails,
                onEditRequest = onEditRequest,
                requests = requests,
                cancelComment = cancelComment,
                requestToCancel = requestToCancel,
                onCancelRequestServer = onCancelRequestServer,
                scope = scope,
                authRepository = authRepository,
                snackbarHostState = snackbarHostState
            )
        }

        // The dialog is composed only while the flag is true. It is placed after the Scaffold, so
        // it is drawn outside the scaffold layout.
        if (showInfoDialog.value) {
            AlertDialog(
                onDismissRequest = { showInfoDialog.value = false },
                confirmButton = { SignLangRequestsDialogConfirm(showInfoDialog = showInfoDialog) },
                title = { SignLangRequestsDialogTitle() },
                text = { SignLangRequestsDialogText() }
            )
        }
    }
}
