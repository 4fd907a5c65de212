/*
 * Composes the main screen as a scaffold with a top bar and a body chosen by the current tab. Two
 * caller-owned MutableState holders carry shared state. currentDestination picks which screen
 * renders, and pendingServiceRoute passes a route request from the home tab to the services nav
 * host. Home shortcuts set both. On the next composition with the services tab active, a
 * LaunchedEffect navigates the services controller and then clears the request. The avatar
 * switches to the profile tab.
 */
package com.example.neeyan

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.example.neeyan.ui.home.HomeScreen
import com.example.neeyan.ui.profile.ProfileScreen

@Composable
fun MainActivityScaffoldContent(
    topTitle: String,
    showBack: Boolean,
    servicesNavController: NavHostController,
    currentDestination: MutableState<AppDestinations>,
    pendingServiceRoute: MutableState<String?>,
    currentUserRole: Int
) {
    Scaffold(
        topBar = {
            // Keyed on the tab, so the bar reads the saved profile again after the profile tab.
            key(currentDestination.value) {
                // Back pops the services controller whichever tab is shown; whether the arrow
                // appears is left to showBack.
                NeeyanTopBar(
                    title = topTitle,
                    showBack = showBack,
                    onBack = { servicesNavController.popBackStack() },
                    onAvatarClick = { currentDestination.value = AppDestinations.PROFILE }
                )
            }
        },
        content = { innerPadding ->
            val pending = pendingServiceRoute.value
            if (currentDestination.value == AppDestinations.SERVICES && pending != null) {
                // Navigate to the route requested from another tab, then clear the request
                LaunchedEffect(pending) {
                    // Pops back to the graph's start destination while saving the popped entries'
                    // state, avoids stacking a second copy of a route already on top, and restores
                    // any state saved for the target; e.g. a queued "services/tts" from home lands
                    // directly above the start destination.
                    servicesNavController.navigate(pending) {
                        popUpTo(servicesNavController.graph.startDestinationId) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                    // Clearing lets the same route be queued again later: the block leaves
                    // composition, so a new identical request starts a fresh effect instead of
                    // matching an unchanged key.
                    pendingServiceRoute.value = null
                }
            }

            when (currentDestination.value) {
                // Each shortcut switches to the services tab and queues a route there; for the
                // translator role, translation opens the dispatch route.
                AppDestinations.HOME -> HomeScreen(
                    modifier = Modifier.padding(innerPadding),
                    onOpenTts = {
                        currentDestination.value = AppDestinations.SERVICES
                        pendingServiceRoute.value = "services/tts"
                    },
                    onOpenUrgent = {
                        currentDestination.value = AppDestinations.SERVICES
                        pendingServiceRoute.value = "services/urgent"
                    },
                    onOpenTranslation = {
                        currentDestination.value = AppDestinations.SERVICES
                        pendingServiceRoute.value = if (currentUserRole == USER_ROLE_TRANSLATOR) "services/translator_dispatch" else "services/sign"
                    },
                    onOpenProfile = { currentDestination.value = AppDestinations.PROFILE }
                )

                AppDestinations.SERVICES -> ServicesNavHost(
                    modifier = Modifier.padding(innerPadding),
                    navController = servicesNavController,
                    userRole = currentUserRole
                )

                AppDestinations.PROFILE -> ProfileScreen(
                    modifier = Modifier.padding(innerPadding)
                )
            }
        }
    )
}
