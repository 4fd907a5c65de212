/*
 * Shows the profile step of sign-up and creates the account when a first and last name are
 * submitted. Phone and otpId come from the navigation arguments. The shared completingProfileState
 * drives the screen's loading flag. On submit, a coroutine registers the account with a generated
 * password. Success is saved through the repository and passed to onAuthSuccess; any other outcome
 * clears the flag and shows an error toast.
 */
package com.example.neeyan.auth

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.RegisterRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileInfoRoute(
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val authRepository: AuthRepositoryImpl,
    private val onAuthSuccess: (AuthInfo) -> Unit,
    private val completingProfileState: MutableState<Boolean>
) {
    @Composable
    fun AnimatedContentScope.invoke(
            backStackEntry: NavBackStackEntry
    ) {
        val phone = backStackEntry.arguments?.getString("phone") ?: ""
        // Bundle.getLong returns 0 for a missing key, so -1 appears only when the entry has no
        // arguments at all.
        val otpId = backStackEntry.arguments?.getLong("otpId") ?: -1L
        // Reading the value during composition makes this content recompose whenever the flag
        // changes, which toggles the loading display.
        val completingProfile =
                completingProfileState.value
        // Remembered per controller, so the screen gets the same lambda across recompositions; the
        // trailing Unit makes it return Unit even though popBackStack returns a Boolean.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Keyed on the values the lambda captures, so a new lambda is built only when one of them
        // changes.
        val onSubmit: (String, String) -> Unit =
                remember(coroutineScope, otpId, phone, context, authRepository, onAuthSuccess) {
                    { firstName: String, lastName: String ->
                        completingProfileState.value = true
                        coroutineScope.launch {
                            try {
                                // The same generated password fills both password fields of the
                                // request and is also kept in the AuthInfo.
                                val password = generateStrongPassword()
                                val response =
                                        NeeyanApi.service.createAccount(
                                                RegisterRequest(
                                                        otpId,
                                                        phone,
                                                        password,
                                                        password
                                                )
                                        )
                                val userId = response.userId
                                // Success needs both "ok" and a user id; "ok" with a null id falls
                                // through to the error branch.
                                if (response.retVal == "ok" && userId != null) {
                                    val authInfo =
                                            AuthInfo(
                                                    userId = userId,
                                                    phone = phone,
                                                    accessToken = "default",
                                                    role = "deaf_user",
                                                    firstName = firstName.trim(),
                                                    lastName = lastName.trim(),
                                                    password = password
                                            )
                                    // Saved before onAuthSuccess, so isLoggedIn is already true
                                    // when the caller reacts.
                                    authRepository.saveAuthInfo(authInfo)
                                    completingProfileState.value = false
                                    onAuthSuccess(authInfo)
                                } else {
                                    completingProfileState.value = false

                                    val errorMessage = "خطای ناشناخته در ثبت نام"

                                    // Add debug log to ensure the Toast function is reached
                                    android.util.Log.d(
                                            "NeeyanDebug",
                                            "Trying to show toast: $errorMessage"
                                    )

                                    // Use the simple, centralized Toast helper
                                    withContext(Dispatchers.Main) {
                                        // Runs the toast on the main dispatcher, which Android UI
                                        // work such as a Toast requires.
                                        showErrorToast(context, errorMessage)
                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception from password generation, the request or the save
                                // ends up here, with the same loading reset and a fixed message.
                                e.printStackTrace()
                                completingProfileState.value = false
                                android.util.Log.d(
                                    "NeeyanDebug",
                                    "API CALL: createAccount : $e"
                                )

                                showErrorToast(
                                    context,
                                    "ثبت نام شما با خطا مواجه شد. لطفا مجددا تلاش کنید و در صورت تکرار مشکل در سامانه نیان تیکت بگذارید"
                                )
                            }
                        }
                    }
                }
        ProfileInfoScreen(
                phone = phone,
                isLoading = completingProfile,
                onBack = onBack,
                onSubmit = onSubmit
        )
    }
}
