/*
 * Cancels one translator request on the server and reports the result in a snackbar. invoke
 * suspends, so it must run in a coroutine; it reads the auth info, sends the user id and request
 * id, then branches on ret_val.
 */
package com.example.neeyan.ui.services

import android.util.Log
import androidx.compose.material3.SnackbarHostState
import com.example.neeyan.auth.AuthRepositoryImpl
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.TranslatorActionRequest

class CancelRequestAction(
    private val authRepo: AuthRepositoryImpl,
    private val snackbarHostState: SnackbarHostState,
    private val toCancel: TranslatorRequest,
) {
    suspend operator fun invoke() {
        val auth = authRepo.authInfo
        // With no auth info, no network call is made.
        if (auth == null) {
            snackbarHostState.showSnackbar("خطا: کاربر احراز نشده است")
            return
        }

        try {
            val response = NeeyanApi.service.userCancelRequest(
                TranslatorActionRequest(
                    auth.userId,
                    toCancel.id
                )
            )

            // Success means ret_val starts with OK; any other value shows the failure message.
            if (response.ret_val.startsWith("OK")) {
                snackbarHostState.showSnackbar("درخواست مترجم با موفقیت لغو شد")
            } else {
                snackbarHostState.showSnackbar("خطا در لغو درخواست مترجم")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // showSnackbar suspends until the snackbar is dismissed, so the log line runs only
            // after that.
            snackbarHostState.showSnackbar("عدم ارتباط با سرور")
            Log.d("NeeyanDebug", "API CALL: userCancelRequest : $e")
        }
    }
}
