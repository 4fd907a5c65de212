/*
 * Starts the app's Compose UI and builds its services section, where a navigation host maps route
 * strings to screens and picks a home screen from an integer user role. Role 2 gets the translator
 * home with dispatch and online entries. Any other value gets the deaf-user home with
 * speech-to-text, urgent-help and sign-interpreter tiles, and each tile navigates by route string.
 * The top bar reads a stored photo path and name from the "neeyan_profile" preferences and shows
 * either the photo or up to two initials. Each screen forces right-to-left layout itself, so Start
 * aligns to the right edge.
 */
package com.example.neeyan

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import coil.compose.AsyncImage
import com.example.neeyan.ui.services.SignTranslatorRoute
import com.example.neeyan.ui.services.TranslatorDispatchRoute
import com.example.neeyan.ui.theme.NeeyanTheme
import java.io.File

/**
 * Activity entry point; it keeps no state of its own and hands all of its UI to NeeyanRoot.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window is set up to draw behind the system bars before
        // any content is composed.
        enableEdgeToEdge()
        setContent {
            NeeyanRoot()
        }
    }
}

/**
 * The app's root: the auth gate, navigation suite, services and profile of MainActivityContent,
 * wrapped in the app theme as in the preview below.
 */
@Composable
fun NeeyanRoot() {
    NeeyanTheme {
        MainActivityContent()
    }
}

/**
 * Integer roles that ServicesNavHost compares against; only USER_ROLE_TRANSLATOR is tested, so
 * USER_ROLE_DEAF and any other number, e.g. 0, fall through to the deaf-user home.
 */
const val USER_ROLE_DEAF = 1
const val USER_ROLE_TRANSLATOR = 2

/**
 * Hosts the services graph with a fresh NavController and a fixed role of USER_ROLE_DEAF, so it
 * always opens on the deaf-user home; the preview below renders it.
 */
@Composable
fun NeeyanApp() {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // rememberNavController returns the same controller, and so the same back stack, across
        // recompositions.
        val navController = rememberNavController()
        ServicesNavHost(
            navController = navController,
            userRole = USER_ROLE_DEAF
        )
    }
}

/**
 * Centered app bar whose navigation side shows either a back button or a blank placeholder circle,
 * and whose actions side shows an avatar button; onAvatarClick fires anywhere on the 40dp avatar
 * circle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NeeyanTopBar(
    title: String,
    showBack: Boolean,
    onBack: (() -> Unit)?,
    onAvatarClick: () -> Unit
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        val ctx = LocalContext.current
        // remember keeps one SharedPreferences handle for as long as the bar stays composed,
        // instead of looking it up on every recomposition.
        val prefs = remember { ctx.getSharedPreferences("neeyan_profile", Context.MODE_PRIVATE) }
        // Both values start as null, so the first frames show the fallback initial until the
        // effect below fills them in.
        val photoPathState = remember { mutableStateOf<String?>(null) }
        val nameState = remember { mutableStateOf<String?>(null) }

        // Load the stored profile photo path and name once
        LaunchedEffect(Unit) {
            // ProfileScreen saves the photo path under "avatar" and the name in two parts.
            photoPathState.value = prefs.getString("avatar", null)
            // listOfNotNull drops a missing part, so nameState becomes "" rather than null when
            // neither key exists; the effect runs once each time the bar enters composition and
            // does not watch later preference writes.
            nameState.value = listOfNotNull(prefs.getString("first_name", null), prefs.getString("last_name", null))
                .joinToString(" ")
        }

        val photoPath = photoPathState.value
        // Keyed on the path, so a new File is made only when the stored path changes; a null or
        // blank path gives null.
        val photoFile: File? = remember(photoPath) {
            photoPath?.takeIf { it.isNotBlank() }?.let { File(it) }
        }

        CenterAlignedTopAppBar(
            title = { Text(title) },
            navigationIcon = {
                if (showBack) {
                    // onBack is nullable, so with showBack true and onBack null the button still
                    // appears but clicking it does nothing.
                    IconButton(onClick = { onBack?.invoke() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "بازگشت")
                    }
                } else {
                    // Without a back button, an empty 36dp circle fills the navigation slot, inset
                    // 8dp from the start edge.
                    Surface(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(36.dp),
                        shape = MaterialTheme.shapes.extraLarge,
                        color = MaterialTheme.colorScheme.secondaryContainer,
                        tonalElevation = 0.dp,
                        shadowElevation = 0.dp,
                        border = null
                    ) { }
                }
            },
            actions = {
                Surface(
                    onClick = onAvatarClick,
                    modifier = Modifier.size(40.dp),
                    shape = MaterialTheme.shapes.extraLarge,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                    border = null
                ) {
                    val file = photoFile
                    // exists() is checked each time this content composes, so a stored path whose
                    // file is gone falls back to initials instead of being handed to AsyncImage.
                    if (file != null && file.exists()) {
                        AsyncImage(
                            model = file,
                            contentDescription = "آواتار",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // Takes the first character of up to two space-separated words,
                        // uppercased, so "ab cd" gives "AC" and "a b c" gives "AB". Empty pieces
                        // from doubled spaces contribute nothing. A null name (before the effect
                        // runs) uses "م" directly. An empty name (nothing stored) splits to [""],
                        // maps to no characters and reaches the same "م" through ifEmpty.
                        val initials = (nameState.value ?: "م")
                            .trim()
                            .split(" ")
                            .mapNotNull { it.firstOrNull()?.uppercaseChar()?.toString() }
                            .take(2)
                            .joinToString("")
                            .ifEmpty { "م" }
                        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                            Text(initials)
                        }
                    }
                }
            }
        )
    }
}

/**
 * Fills the space it is given and centres the title both ways, and TextAlign.Center also centres
 * each wrapped line.
 */
@Composable
fun BlankScreen(title: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = title, textAlign = TextAlign.Center)
    }
}

/**
 * Registers every services route on the given controller and starts at "services/home"; the
 * callbacks navigate by route string, pushing onto the back stack. The modifier is always extended
 * with fillMaxSize, so the host takes all the space its parent offers.
 */
@Composable
fun ServicesNavHost(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    userRole: Int
) {
    NavHost(
        navController = navController,
        startDestination = "services/home",
        modifier = modifier.fillMaxSize()
    ) {
        // صفحه اصلی خدمات (بر اساس نقش)
        composable("services/home") {
            // Only an exact match with USER_ROLE_TRANSLATOR selects the translator home; every
            // other role value shows the deaf-user home.
            if (userRole == USER_ROLE_TRANSLATOR) {
                ServicesHomeScreenTranslator(
                    onOpenDispatch = { navController.navigate("services/translator_dispatch") },
                    onOpenOnline = { navController.navigate("services/translator_online") }
                )
            } else {
                ServicesHomeScreenDeaf(
                    onOpenTTS = { navController.navigate("services/tts") },
                    onOpenUrgent = { navController.navigate("services/urgent") },
                    onOpenSign = { navController.navigate("services/sign") }
                )
            }
        }

        // خدمات کاربر ناشنوا
        composable("services/tts") { TtsSttRoute(it) }
        composable("services/urgent") { UrgentRoute(it) }

        // Create and edit share the sign_form pattern below and differ only in id and mode: create
        // passes id 0 with mode=create, and editing id 7 navigates to
        // "services/sign_form/7?mode=edit".
        composable("services/sign") {
            SignTranslatorRoute(
                onEditRequest = { id -> navController.navigate("services/sign_form/$id?mode=edit") },
                onCreateRequest = { navController.navigate("services/sign_form/0?mode=create") }
            )
        }
        // {id} fills a path segment and {mode} a query argument; the back stack entry holding the
        // filled-in values is passed to SignFormRoute.
        composable("services/sign_form/{id}?mode={mode}") {
            SignFormRoute(it)
        }

        // خدمات مترجم
        composable("services/translator_online") { TranslatorOnlineRoute(it) }

        // Forwards the id and mode chosen in the dispatch list into the details route, inserting
        // the mode string exactly as the list passes it.
        composable("services/translator_dispatch") {
            TranslatorDispatchRoute(
                onOpenDetails = { id, mode ->
                    navController.navigate("services/translator_dispatch_details/$id?mode=$mode")
                }
            )
        }
        composable(
            "services/translator_dispatch_details/{id}?mode={mode}"
        ) {
            // Unlike the other destinations, which get callbacks or only the back stack entry,
            // this route receives the NavHostController itself as well.
            TranslatorDispatchDetailsRoute(it, navController)
        }
    }
}

/**
 * Scrollable deaf-user home with three service tiles, each wired to one callback, followed by a
 * tip card; vertical scrolling keeps every tile reachable on short screens.
 */
@Composable
fun ServicesHomeScreenDeaf(
    onOpenTTS: () -> Unit,
    onOpenUrgent: () -> Unit,
    onOpenSign: () -> Unit
) {
    // Each home screen sets right-to-left itself, so it lays out the same even when composed
    // outside NeeyanApp; Alignment.Start therefore places text against the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "خدمات نیان برای کاربران ناشنوا",
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "از میان خدمات زیر انتخاب کن. هر خدمت برای یک نیاز مهم کاربران ناشنوا و کم‌شنوا طراحی شده است.",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodyMedium
            )
            // The spacer is itself a column item, so the gap from the intro text to the first tile
            // is 16 + 4 + 16 = 36dp.
            Spacer(Modifier.height(4.dp))

            ServiceTile(
                title = "تبدیل گفتار ↔ متن",
                subtitle = "صدای اطراف را به متن تبدیل کن و متن خودت را برای دیگران با کمک نیان بخوان.",
                icon = Icons.Default.Mic,
                accentColor = MaterialTheme.colorScheme.primary,
                onClick = onOpenTTS
            )

            // This tile's accent is a fixed ARGB colour rather than a theme role, so it does not
            // change with the colour scheme.
            ServiceTile(
                title = "کمک فوری (SOS)",
                subtitle = "در مواقع اضطراری، فوریت خود را همراه با موقعیت مکانی به اپراتور ارسال کن.",
                icon = Icons.Default.Warning,
                accentColor = Color(0xFFD32F2F),
                onClick = onOpenUrgent
            )

            ServiceTile(
                title = "مترجم زبان اشاره",
                subtitle = "برای مراجعه به بانک، بیمارستان، بیمه و... از قبل مترجم زبان اشاره رزرو کن.",
                icon = Icons.Default.AccessibilityNew,
                accentColor = MaterialTheme.colorScheme.tertiary,
                onClick = onOpenSign
            )

            // By the same arithmetic, the tip card sits 16 + 8 + 16 = 40dp below the last tile.
            Spacer(Modifier.height(8.dp))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                tonalElevation = 1.dp
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(12.dp)
                ) {
                    // KeyboardArrowLeft is not an auto-mirrored icon, so it points left in both
                    // layout directions.
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = null)
                    Text(
                        "نکته: در هر صفحه دکمه‌ی بازگشت در بالا سمت راست قرار گرفته است.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Translator home with two tiles, dispatch and online, each calling its own callback; it uses the
 * same layout and spacing as the deaf-user home, without the tip card.
 */
@Composable
fun ServicesHomeScreenTranslator(
    onOpenDispatch: () -> Unit,
    onOpenOnline: () -> Unit
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "خدمات نیان برای مترجمین زبان اشاره",
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "در این بخش می‌توانی مأموریت‌ها، مترجم آنلاین و برنامه هفتگی خودت را مدیریت کنی.",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(4.dp))

            ServiceTile(
                title = "سامانه اعزام مترجم",
                subtitle = "درخواست‌های اعزام حضوری را ببین، بپذیر و وضعیت هر مأموریت را مدیریت کن.",
                icon = Icons.Default.DirectionsRun,
                accentColor = MaterialTheme.colorScheme.primary,
                onClick = onOpenDispatch
            )

            ServiceTile(
                title = "مترجم آنلاین",
                subtitle = "به صورت آنلاین به تماس‌های زبان اشاره متصل شو و ترجمه هم‌زمان انجام بده.",
                icon = Icons.Default.VideoCall,
                accentColor = MaterialTheme.colorScheme.secondary,
                onClick = onOpenOnline
            )
        }
    }
}

/**
 * Full-width card with a tinted icon circle, a title and subtitle column, and a trailing chevron;
 * the whole card is the click target for onClick.
 */
@Composable
fun ServiceTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    accentColor: Color,
    onClick: () -> Unit
) {
    ElevatedCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // background comes before padding, so the tinted circle covers the full 54dp, and 12dp
            // of padding on each side leaves 54 - 24 = 30dp, exactly the icon's size.
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .background(
                        accentColor.copy(alpha = 0.12f),
                        shape = CircleShape
                    )
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = accentColor
                )
            }

            // weight(1f) gives the text all the width left after the icon box, the chevron and the
            // two 14dp gaps, which keeps the chevron at the end edge while long subtitles wrap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold
                    )
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            Icon(
                imageVector = Icons.Default.KeyboardArrowLeft,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
            )
        }
    }
}
/**
 * Renders NeeyanApp under the app theme with a Persian locale, so the preview shows the deaf-user
 * services home.
 */
@Preview(showBackground = true, locale = "fa")
@Composable
private fun NeeyanAppPreview() {
    NeeyanTheme {
        NeeyanApp()
    }
}
