/*
 * Requests an OTP for an entered phone number and, if the server accepts, opens the OTP
 * verification screen. The composable reads the shared loading flag and builds a remembered send
 * callback that runs on the injected coroutine scope. That callback writes the loading, error and
 * bypass values back into MutableState holders passed in by the caller. Those holders are the only
 * state the route shares with the rest of the app.
 */
package com.example.neeyan.auth

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.SendOtpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Route wrapper for the Phone Input screen.
 *
 * Owns: OTP request networking (NeeyanApi.service.sendOtp) and navigation
 * to the OTP verification screen on success. Reports server errors through
 * otpServerError.
 */
class PhoneInputRoute(
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val isRequestingOtp: MutableState<Boolean>,
    private val otpServerError: MutableState<String?>,
    private val bypassOtpService: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Reading the value here, during composition, makes this route recompose whenever the
        // request flag changes.
        val isRequesting = isRequestingOtp.value

        // Keyed on the scope and controller only, so the same callback instance survives
        // recompositions; the state holders it writes are fixed class fields.
        val onSendOtp = remember(coroutineScope, navController) {
            { phone: String ->
                coroutineScope.launch {
                    try {
                        // Clear any earlier error and raise the loading flag before the network
                        // call, so a retry starts from a clean state.
                        otpServerError.value = null
                        isRequestingOtp.value = true

                        val response = NeeyanApi.service.sendOtp(SendOtpRequest(phone_number = phone))

                        // Lowered before branching, so both the success path and the
                        // server-rejection path leave the flag false.
                        isRequestingOtp.value = false

                        // Both conditions are required; an "ok" response without an otp_id falls
                        // into the error branch.
                        if (response.ret_val == "ok" && response.otp_id != null) {
                            // Route to OTP screen and pass down required data
                            val path = "auth/otp/{phone}/{otpId}"
                                .replace("{phone}", phone)
                                .replace("{otpId}", response.otp_id.toString())
                            // For example, phone 0912 and otp_id 42 give the route
                            // "auth/otp/0912/42".
                            navController.navigate(path)

                            // Hold on to the bypass state from the server
                            bypassOtpService.value = response.bypass_otp
                        } else {
                            // Prefer the server's message; fall back to a fixed text when the
                            // message is null.
                            val errMsg = response.message ?: "خطا در ارسال کد. دوباره تلاش کن."
                            otpServerError.value = errMsg
                        }
                        } catch (e: Exception) {
                        // Any exception from the call lands here, so the flag is reset and a fixed
                        // connection message replaces any server message.
                        e.printStackTrace()
                        isRequestingOtp.value = false
                        // Fallback string for connection errors
                        otpServerError.value = "عدم ارتباط با سرور"
                        Log.d("NeeyanDebug", "API CALL: sendOtp : $e")
                    }
                }
            }
        }

        // The screen receives only a snapshot of the flag and the callback; errors travel
        // separately through otpServerError.
        PhoneInputScreen(
            isRequestingOtp = isRequesting,
            onSendOtp = onSendOtp,
        )
    }
}
