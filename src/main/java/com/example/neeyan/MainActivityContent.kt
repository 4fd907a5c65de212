/*
 * Shows the auth flow until a user is stored, then the main navigation frame. Stored auth info is
 * read from the repository into Compose state. Once that state holds a user, the code derives a
 * translator or deaf role and a top title and wraps MainActivityScaffoldContent in a
 * navigation-suite scaffold. The selected tab, a pending service route and the services nav
 * controller are shared with that content. Each time the user id changes, authStateEffect resets
 * them to the home tab and the services root.
 */
package com.example.neeyan

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.example.neeyan.auth.AuthInfo
import com.example.neeyan.auth.AuthNavHost
import com.example.neeyan.auth.AuthRepositoryImpl

@Suppress("FunctionName")
@Composable
fun MainActivityContent() {
    val context = LocalContext.current

    // ------------ Auth State ------------
    val repository = remember { AuthRepositoryImpl(context) }
    // This state is read from the repository once; afterwards only the save callback below changes
    // it, which recomposes into the signed-in branch.
    val authInfoState = remember { mutableStateOf<AuthInfo?>(repository.authInfo) }
    val authInfo = authInfoState.value

    // ------------ Navigation Suite State ------------
    val currentDestination = rememberSaveable { mutableStateOf(AppDestinations.HOME) }
    // This is cleared by authStateEffect and survives configuration changes.
    val pendingServiceRoute = rememberSaveable { mutableStateOf<String?>(null) }

    // Controller برای خدمات
    val servicesNavController = rememberNavController()
    val backStack = servicesNavController.currentBackStackEntryAsState().value
    // This is the route pattern with its placeholders rather than the filled-in path, so the title
    // match below compares against patterns such as the sign form one.
    val currentRoute = backStack?.destination?.route

    // ------------ Effects ------------
    // The user the frame was last reset for; kept across a rotation, which restarts the effect.
    val frameUserId = rememberSaveable { mutableStateOf<Long?>(null) }
    LaunchedEffect(authInfo?.userId) {
        // For example, when rotating with user 7, frameUserId is already 7, so the reset is
        // skipped; when signing in as user 9, the ids differ and it runs once.
        if (frameUserId.value == authInfo?.userId) return@LaunchedEffect
        frameUserId.value = authInfo?.userId
        authStateEffect(
            navController = servicesNavController,
            authInfoState = authInfoState,
            currentDestination = currentDestination,
            pendingServiceRoute = pendingServiceRoute
        )
    }

    if (authInfo == null) {
        // The callback is keyed on repository so it stays the same across recompositions, and it
        // prefers the repository's read-back over the passed info.
        val save = remember(repository) {
            { info: AuthInfo ->
                repository.saveAuthInfo(info)
                authInfoState.value = repository.authInfo ?: info
            }
        }
        AuthNavHost(onAuthSuccess = save)
        return
    }

    val roleRaw = authInfo.role
    // Lowercasing makes the match case-insensitive; a null or unlisted role ends up as
    // USER_ROLE_DEAF.
    val normalizedRole = roleRaw?.lowercase() ?: ""
    val translatorRoles = setOf(
        "translator",
        "sign_translator",
        "interpreter",
        "sign_language_translator",
        "sign_lang_translator"
    )
    val isTranslator = normalizedRole in translatorRoles
    val userRole = if (isTranslator) USER_ROLE_TRANSLATOR else USER_ROLE_DEAF

    val topTitle = when (currentDestination.value) {
        AppDestinations.HOME -> if (isTranslator) "مترجم زبان اشاره" else "کاربر نیان"
        AppDestinations.PROFILE -> "پروفایل"
        // Unknown or null routes fall back to the generic services title.
        AppDestinations.SERVICES -> when (currentRoute) {
            "services/tts" -> "تبدیل گفتار ↔ متن"
            "services/urgent" -> "ثبت فوریت"
            "services/sign_form/{id}?mode={mode}" -> "ثبت درخواست مترجم"
            "services/sign" -> "مترجم زبان اشاره"
            "services/translator_online" -> "مترجم آنلاین"
            "services/translator_dispatch" -> "اعزام مترجم"
            "services/translator_dispatch_details/{id}?mode={mode}" -> "جزئیات درخواست"
            else -> "خدمات"
        }
    }
    // Back is hidden on the home tab, the profile tab and at the services root.
    val allowBack =
        currentDestination.value == AppDestinations.SERVICES && currentRoute != null && currentRoute != "services/home"

    NavigationSuiteScaffold(
        navigationSuiteItems = {
            AppDestinations.entries.forEach { destination ->
                val selected = destination == currentDestination.value
                // Switching tabs leaves the services back stack untouched, so returning shows its
                // last screen.
                item(
                    selected = selected,
                    onClick = { currentDestination.value = destination },
                    icon = { Icon(imageVector = destinationIcon(destination), contentDescription = null) },
                    label = { Text(destinationLabel(destination)) }
                )
            }
        }
    ) {
        MainActivityScaffoldContent(
            topTitle = topTitle,
            showBack = allowBack,
            servicesNavController = servicesNavController,
            currentDestination = currentDestination,
            pendingServiceRoute = pendingServiceRoute,
            currentUserRole = userRole
        )
    }
}

/**
 * Puts the frame back at its start for the signed-in user: the home tab, no pending service route
 * and the services stack at its root.
 */
fun authStateEffect(
    navController: NavHostController,
    authInfoState: MutableState<AuthInfo?>,
    currentDestination: MutableState<AppDestinations>,
    pendingServiceRoute: MutableState<String?>
) {
    // When the user id changes to null, this returns without resetting anything.
    if (authInfoState.value == null) return
    currentDestination.value = AppDestinations.HOME
    pendingServiceRoute.value = null
    // Pops down to the root but keeps it; if that route isn't on the stack, nothing is popped.
    navController.popBackStack("services/home", inclusive = false)
}

fun destinationIcon(destination: AppDestinations): ImageVector = destination.icon

fun destinationLabel(destination: AppDestinations): String = destination.label
