/*
 * Handles translator sign-in with a username and password, and also offers a way back to role
 * selection. The login callback raises a shared loading flag and then calls the simple login
 * endpoint on the injected scope. A rejected response shows a toast and stops there. An accepted
 * one builds an AuthInfo, stores it through the repository and hands it to onAuthSuccess. Every
 * path that leaves the coroutine lowers the loading flag.
 */
package com.example.neeyan.auth

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.neeyan.network.LoginRequest
import com.example.neeyan.network.NeeyanApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Route wrapper for the Translator login screen.
 */
class TranslatorLoginRoute(
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val authRepository: AuthRepositoryImpl,
    private val onAuthSuccess: (AuthInfo) -> Unit,
    private val isTranslatorLoggingIn: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Read during composition so loading changes recompose this route.
        val isLoading = isTranslatorLoggingIn.value
        val context = LocalContext.current

        // Remembered on the controller so the screen gets a stable callback.
        val onNavigateToRole = remember(navController) {
            {
                // Back to role selection, clearing the translator_login
                // entry from the back stack.
                navController.navigate("auth/role") {
                    // Because the login entry is removed from the back stack, pressing back on the
                    // role screen does not reopen this login.
                    popUpTo("auth/translator_login") { inclusive = true }
                }
            }
        }

        // The flag is raised synchronously, before launch, so the screen can show loading as soon
        // as the user submits.
        val onLogin = remember(coroutineScope, authRepository, onAuthSuccess) {
            { username: String, password: String ->
                isTranslatorLoggingIn.value = true
                coroutineScope.launch {
                    try {
                        // Build the request
                        val request = LoginRequest(username, password)
                        val response = NeeyanApi.service.simpleLogin(request)

                        // If credentials are valid, response.ret_val will be "ok"
                        if (response.ret_val != "ok") {
                            // Reset before the early return, because this path skips the reset
                            // further down.
                            isTranslatorLoggingIn.value = false
                            showErrorToast(context, "نام کاربری یا رمز عبور اشتباه است.")
                            return@launch
                        }
                        // Only userId comes from the response; phone is the trimmed username, and
                        // role, first name and token are fixed values.
                        val info = AuthInfo(
                            userId = response.id,
                            phone = username.trim(),
                            role = "translator",
                            firstName = "مترجم",
                            accessToken = "default",
                        )
                        // Stored before the flag is cleared and before onAuthSuccess runs, so the
                        // callback always follows persistence.
                        authRepository.saveAuthInfo(info)

                        isTranslatorLoggingIn.value = false
                        onAuthSuccess(info)
                        } catch (e: Exception) {
                        e.printStackTrace()
                        isTranslatorLoggingIn.value = false
                        showErrorToast(context, "عدم ارتباط با سرور")
                        Log.d("NeeyanDebug", "API CALL: simpleLogin : $e")
                    }
                }
            }
        }

        // Wires the loading snapshot and both callbacks into the stateless screen.
        TranslatorLoginScreen(
            isLoading = isLoading,
            onNavigateToRole = onNavigateToRole,
            onTranslatorLogin = onLogin,
        )
    }
}
