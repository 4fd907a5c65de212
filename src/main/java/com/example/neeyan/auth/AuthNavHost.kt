/*
 * Hosts the sign-in navigation graph: it picks a start screen from a role saved in private shared
 * preferences, then moves between role choice, translator login, phone entry, OTP verification and
 * profile completion. Loading, server-error and OTP-bypass state is created once here and handed
 * to the route builders, which navigate with the shared controller. Only the translator and
 * profile routes receive onAuthSuccess and the repository. Picking a role saves it, so a later
 * launch skips the role screen. A helper at the end builds random passwords from a fixed character
 * set.
 */
package com.example.neeyan.auth

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

private const val KEY_ROLE = "selected_role"
private const val ROLE_NEEYAN_USER = "neeyan_user"
private const val ROLE_PREFS = "neeyan_role_prefs"
private const val ROLE_TRANSLATOR = "translator"

@Composable
fun AuthNavHost(
    modifier: Modifier = Modifier,
    onAuthSuccess: (AuthInfo) -> Unit
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // One repository per composition of this host, shared by the translator and profile routes.
    val repository = remember { AuthRepositoryImpl(context) }
    val prefs = remember { context.getSharedPreferences(ROLE_PREFS, Context.MODE_PRIVATE) }
    // Read once, so a role saved during this session does not change the start screen until the
    // host is composed again.
    val initialRole = remember { prefs.getString(KEY_ROLE, null) }
    // Loading flags live above the NavHost so they outlive each destination. Each route has its
    // own flag, so one screen's spinner never blocks another. The server's error and its bypass
    // flag are shared by the phone and OTP routes.
    val phoneLoading = remember { mutableStateOf(false) }
    val otpLoading = remember { mutableStateOf(false) }
    val profileLoading = remember { mutableStateOf(false) }
    val translatorLoading = remember { mutableStateOf(false) }
    val generalError = remember { mutableStateOf<String?>(null) }
    val bypassOtp = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // The start destination is decided once from the role stored on a previous launch.
    val startDestination = remember {
        // A missing value (null) or any unrecognised string falls through to the role picker.
        when (initialRole) {
            ROLE_TRANSLATOR -> "auth/translator_login"
            ROLE_NEEYAN_USER -> "auth/phone"
            else -> "auth/role"
        }
    }

    // Graph builder is remembered so it is only rebuilt when one of its captured dependencies changes
    val graphContent: NavGraphBuilder.() -> Unit = remember(prefs, navController, coroutineScope, repository, onAuthSuccess, context) {
        {
            // Each choice saves the role with apply(), which writes in the background, before it
            // navigates.
            composable("auth/role") {
                RoleSelectScreen(
                    onNeeyanUser = {
                        prefs.edit().putString(KEY_ROLE, ROLE_NEEYAN_USER).apply()
                        navController.navigate("auth/phone") {
                            // Removing the role screen inclusively means Back from the next screen
                            // leaves the graph instead of reopening the picker.
                            popUpTo("auth/role") { inclusive = true }
                        }
                    },
                    onTranslator = {
                        prefs.edit().putString(KEY_ROLE, ROLE_TRANSLATOR).apply()
                        navController.navigate("auth/translator_login") {
                            popUpTo("auth/role") { inclusive = true }
                        }
                    }
                )
            }

            composable(route = "auth/translator_login") {
                // Each route builder returns a composable body that is invoked immediately with
                // this content scope and the back-stack entry.
                TranslatorLoginRoute(
                    navController = navController,
                    coroutineScope = coroutineScope,
                    authRepository = repository,
                    onAuthSuccess = onAuthSuccess,
                    isTranslatorLoggingIn = translatorLoading
                )(this, it)
            }

            composable(route = "auth/phone") {
                PhoneInputRoute(
                    coroutineScope = coroutineScope,
                    navController = navController,
                    isRequestingOtp = phoneLoading,
                    otpServerError = generalError,
                    bypassOtpService = bypassOtp
                )(this, it)
            }

            // otpId is declared as LongType, so any navigate call to this route must put a numeric
            // value in that segment.
            composable(
                route = "auth/otp/{phone}/{otpId}",
                arguments = listOf(
                    navArgument("phone") { type = NavType.StringType },
                    navArgument("otpId") { type = NavType.LongType }
                )
            ) { backStackEntry ->
                OtpVerifyRoute(
                    coroutineScope = coroutineScope,
                    navController = navController,
                    isVerifyingOtpState = otpLoading,
                    otpServerErrorState = generalError,
                    bypassOtpServiceState = bypassOtp
                )(this, backStackEntry)
            }

            // This route repeats the phone and otpId arguments, so the phone number and OTP id
            // carry over from verification to profile completion.
            composable(
                route = "auth/profile_info/{phone}/{otpId}",
                arguments = listOf(
                    navArgument("phone") { type = NavType.StringType },
                    navArgument("otpId") { type = NavType.LongType }
                )
            ) { backStackEntry ->
                with(
                    ProfileInfoRoute(
                        coroutineScope = coroutineScope,
                        navController = navController,
                        context = context,
                        authRepository = repository,
                        onAuthSuccess = onAuthSuccess,
                        completingProfileState = profileLoading
                    )
                ) { invoke(backStackEntry) }
            }

        }
    }

    // Because graphContent is remembered, the same builder lambda is passed here on every
    // recomposition unless a captured dependency changes.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        builder = graphContent
    )
}

/**
 * Builds a password by drawing each character independently and uniformly from a 79-character set
 * of letters, digits and symbols.
 */
internal fun generateStrongPassword(length: Int = 16): String {
    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#\$%^&*()-_+=<>?"
    // Wrapping SecureRandom as a Kotlin Random lets String.random draw from it.
    val random = SecureRandom().asKotlinRandom()
    // The range 1..length gives one draw per position, so the default of 16 yields 16 characters,
    // and a length of 0 or less yields an empty string.
    return (1..length).map { chars.random(random) }.joinToString("")
}
