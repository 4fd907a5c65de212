/*
 * For one OTP route entry, either verifies at once or shows the code screen, and runs the verify
 * and resend requests. Its state arrives as MutableState objects from the caller, so the verifying
 * flag, the server error and the bypass switch outlive this object. A successful verify moves to
 * the profile step with the same phone and otpId. A successful resend replaces this entry with a
 * fresh OTP entry.
 */
package com.example.neeyan.auth

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.SendOtpRequest
import com.example.neeyan.network.VerifyOtpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OtpVerifyRoute(
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val bypassOtpServiceState: MutableState<Boolean>,
    private val otpServerErrorState: MutableState<String?>,
    private val isVerifyingOtpState: MutableState<Boolean>,
) {

    /**
     * The operator lets the caller invoke an instance like a composable; animatedScope is not
     * read.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val args = entry.arguments
        val phone = args?.getString("phone") ?: ""
        // The value is -1 only when there is no arguments bundle. A bundle without the key gives 0
        // from getLong.
        val otpId = args?.getLong("otpId") ?: -1L

        // Decide whether to verify with the default code or show the OTP screen.
        if (bypassOtpServiceState.value) {
            // If bypassing is true, verify immediately with the default code.
            LaunchedEffect(Unit) {
                // Keyed on Unit, so the effect runs once while this branch stays composed. Any
                // failure turns the bypass off, and on recomposition the code screen replaces this
                // branch.
                try {
                    otpServerErrorState.value = null
                    isVerifyingOtpState.value = true

                    val res = NeeyanApi.service.verifyOtp(VerifyOtpRequest(otpId, "988298"))

                    // The flag is cleared before branching, so it ends false on both success and
                    // error answers.
                    isVerifyingOtpState.value = false
                    // Only a ret_val of exactly "ok" counts as success.
                    if (res.ret_val == "ok") {
                        // Placeholders are filled by string replacement. For example, phone "0900"
                        // and otpId 42 give auth/profile_info/0900/42.
                        navController.navigate(
                            "auth/profile_info/{phone}/{otpId}".replace("{phone}", phone)
                                .replace("{otpId}", otpId.toString())
                        )
                    } else {
                        // The server's message is preferred; when it is null, a fixed text is
                        // shown.
                        otpServerErrorState.value = res.message ?: "کد اشتباه است."
                        // The code screen then shows the error and takes the code by hand.
                        bypassOtpServiceState.value = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isVerifyingOtpState.value = false
                    otpServerErrorState.value = "خطا در ارسال کد."
                    bypassOtpServiceState.value = false
                }
            }
        } else {
            // If bypassing is false, show the OtpVerifyScreen.
            OtpVerifyScreen(
                phone = phone,
                isVerifying = isVerifyingOtpState.value,
                serverError = otpServerErrorState.value,
                onBack = {
                    navController.popBackStack()
                },
                onVerify = { code ->
                    coroutineScope.launch {
                        try {
                            otpServerErrorState.value = null
                            isVerifyingOtpState.value = true
                            val res = NeeyanApi.service.verifyOtp(
                                VerifyOtpRequest(
                                    otpId,
                                    code
                                )
                            )
                            isVerifyingOtpState.value = false
                            // Navigating forward without popping means back from the profile step
                            // returns to this screen.
                            if (res.ret_val == "ok") {
                                navController.navigate(
                                    "auth/profile_info/{phone}/{otpId}".replace("{phone}", phone)
                                        .replace("{otpId}", otpId.toString())
                                )
                            } else otpServerErrorState.value = res.message ?: "کد اشتباه است."
                        } catch (e: Exception) {
                            // Any exception shows the same text as a wrong code and is logged
                            // under NeeyanDebug.
                            e.printStackTrace()
                            isVerifyingOtpState.value = false
                            otpServerErrorState.value = "کد اشتباه است."
                            Log.d("NeeyanDebug", "API CALL: verifyOtp : $e")
                        }
                    }
                },
                onResend = {
                    coroutineScope.launch {
                        try {
                            otpServerErrorState.value = null
                            // Resend reuses the phone from this entry's arguments and leaves the
                            // verifying flag alone.
                            val res = NeeyanApi.service.sendOtp(SendOtpRequest(phone_number = phone))
                            // A new entry is pushed only when the answer is ok and an otp_id came
                            // back.
                            if (res.ret_val == "ok" && res.otp_id != null) {
                                // popUpTo this destination, inclusive, removes the current OTP
                                // entry, so back never returns to the old otpId.
                                navController.navigate(
                                    "auth/otp/{phone}/{otpId}".replace("{phone}", phone)
                                        .replace("{otpId}", res.otp_id.toString())
                                ) { popUpTo(entry.destination.id) { inclusive = true } }
                            } else otpServerErrorState.value = res.message ?: "خطا در ارسال کد. دوباره تلاش کن."
                        } catch (e: Exception) {
                            e.printStackTrace()
                            otpServerErrorState.value = "عدم ارتباط با سرور"
                        }
                    }
                },
            )
        }
    }
}
