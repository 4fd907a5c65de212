/*
 * Builds a right-to-left profile form that loads its values from a private SharedPreferences file,
 * lets the user pick an avatar image and a birth date, and saves the form both locally and through
 * the auth repository. On first entry, a one-time LaunchedEffect fills the saveable field states
 * from prefs. The image picker's result is copied into a fixed file in app storage, and that path
 * is stored under the "avatar" key. The save button writes every field to prefs first, then sends
 * them to updateProfile only when authInfo is present, mapping the dropdown labels to short codes.
 * Feedback from both paths goes to a shared snackbar host.
 */
package com.example.neeyan.ui.profile

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.CompositionLocalProvider
import com.example.neeyan.auth.AuthRepositoryImpl
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(modifier: Modifier = Modifier) {
    // Forces right-to-left layout for the whole screen whatever the device locale, so every child
    // row and field mirrors.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        val context = LocalContext.current
        // remember keeps one repository instance across recompositions. authInfo is read on each
        // recomposition and is captured by the save handler below.
        val authRepository = remember { AuthRepositoryImpl(context) }
        val authInfo = authRepository.authInfo
        // The same prefs file is read by the load effect and written by both the avatar picker and
        // the save button, so key names must match in all three places.
        val prefs = remember { context.getSharedPreferences("neeyan_profile", Context.MODE_PRIVATE) }
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()

        // Avatar state
        var avatarPath by rememberSaveable { mutableStateOf<String?>(null) }
        // Every pick writes the same file name, so each one is counted for the picture to reload.
        var avatarPicks by remember { mutableStateOf(0) }

        // The PickVisualMedia contract delivers null when the user backs out without choosing, and
        // that case leaves the current avatar untouched.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            // copy to internal storage and persist path
            scope.launch {
                try {
                    // If the copy throws, for example when the content resolver cannot open the
                    // uri, the state and prefs below are not changed and only the snackbar is
                    // shown.
                    val path = copyAvatarToInternalStorage(context, uri)
                    avatarPath = path
                    // The path string is identical on every pick, so bumping this counter is what
                    // changes the remember key and forces the bitmap to be decoded again.
                    avatarPicks++
                    prefs.edit().putString("avatar", path).apply()
                } catch (e: Exception) {
                    // The previous avatar file may already be partly overwritten when the copy
                    // fails midway, but avatarPath still points to it.
                    snackbarHostState.showSnackbar("خطا در ذخیره تصویر")
                }
            }
        }

        // Form fields
        var firstName by rememberSaveable { mutableStateOf(authInfo?.firstName ?: "") }
        var lastName by rememberSaveable { mutableStateOf(authInfo?.lastName ?: "") }
        var phone by rememberSaveable { mutableStateOf("") }
        var gender by rememberSaveable { mutableStateOf<String?>(null) }
        var maritalStatus by rememberSaveable { mutableStateOf<String?>(null) }
        var birthDate by rememberSaveable { mutableStateOf<LocalDate?>(null) }
        var city by rememberSaveable { mutableStateOf("") }

        // Load persisted values once; values restored after a rotation are left as they are
        var loaded by rememberSaveable { mutableStateOf(false) }
        // Keyed on Unit, so this runs once per entry into composition. The saveable loaded flag
        // stops it from running again after a configuration change.
        LaunchedEffect(Unit) {
            if (loaded) return@LaunchedEffect
            loaded = true
            // Runs when the screen enters composition without saved values. Only keys that exist
            // in prefs replace the current values, so a missing key leaves the authInfo-derived
            // value as it is.
            prefs.getString("first_name", null)?.let { firstName = it }
            prefs.getString("last_name", null)?.let { lastName = it }
            prefs.getString("phone", null)?.let { phone = it }
            prefs.getString("gender", null)?.let { gender = it }
            prefs.getString("marital_status", null)?.let { maritalStatus = it }
            prefs.getString("city", null)?.let { city = it }
            val avatarFile = File(context.filesDir, "avatar_profile.jpg")
            // The stored path wins. The fixed file is used only when prefs has no "avatar" key,
            // and if neither exists the path becomes null and the placeholder shows.
            avatarPath = prefs.getString("avatar", null) ?: avatarFile.takeIf { it.exists() }?.absolutePath
            // Dates are stored with LocalDate.toString, an ISO form such as "1990-05-17". A value
            // that fails to parse sets birthDate to null rather than keeping the earlier value.
            prefs.getString("birth_date", null)?.let { birthDate = runCatching { LocalDate.parse(it) }.getOrNull() }
        }

        // Only these three text fields gate the save button. Gender and marital status show the
        // required marker but are not checked here.
        val isFormValid = firstName.isNotBlank() && lastName.isNotBlank() && phone.isNotBlank()

        Scaffold(
            modifier = modifier.fillMaxSize(),
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { padding ->
            var showDatePicker by remember { mutableStateOf(false) }
            // Re-decodes only when the path changes or a new image is picked. decodeFile returns
            // null for a missing or undecodable file, which falls back to the placeholder.
            val avatarBitmap = remember(avatarPath, avatarPicks) { avatarPath?.let { BitmapFactory.decodeFile(it) } }

            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Avatar picker
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape)
                        .clickable {
                            // ImageOnly limits the system picker to images, since the copied file
                            // is later decoded with BitmapFactory.
                            launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // A null bitmap covers both "no avatar chosen" and "file could not be
                    // decoded".
                    if (avatarBitmap != null) {
                        Image(
                            bitmap = avatarBitmap.asImageBitmap(),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize()
                        )
                    } else {
                        Text("انتخاب تصویر")
                    }
                }

                OutlinedTextField(
                    value = firstName,
                    onValueChange = { firstName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Required("نام") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = lastName,
                    onValueChange = { lastName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Required("نام خانوادگی") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Required("شماره تلفن") },
                    singleLine = true
                )

                GenderDropdown(gender) { gender = it }
                MaritalStatusDropdown(maritalStatus) { maritalStatus = it }

                // Read-only with a no-op onValueChange, so birthDate can only be set through the
                // date picker dialog.
                OutlinedTextField(
                    value = birthDate?.toString() ?: "",
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    label = { Text("تاریخ تولد") },
                    trailingIcon = {
                        TextButton(onClick = { showDatePicker = true }) { Text("انتخاب") }
                    }
                )

                OutlinedTextField(
                    value = city,
                    onValueChange = { city = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("شهر") },
                    singleLine = true
                )

                // Enabled only while isFormValid holds. The whole save runs in one coroutine so
                // that the snackbar calls, which suspend, can await display.
                Button(
                    onClick = {
                        scope.launch {
                            // Prefs are written before the login check, so the local copy is kept
                            // even when the user is signed out. SharedPreferences treats putString
                            // with a null value as removing the key, so a cleared gender, marital
                            // status or date drops its key, and the next load then leaves that
                            // field's default in place.
                            prefs.edit()
                                .putString("first_name", firstName)
                                .putString("last_name", lastName)
                                .putString("phone", phone)
                                .putString("gender", gender)
                                .putString("marital_status", maritalStatus)
                                .putString("birth_date", birthDate?.toString())
                                .putString("city", city)
                                .apply()
                            // The null check uses the authInfo captured at composition. With no
                            // signed-in user, the remote update is skipped after the local save.
                            if (authInfo == null) {
                                snackbarHostState.showSnackbar("ابتدا وارد شوید")
                                return@launch
                            }
                            try {
                                // Dropdown labels are converted to one-letter codes, or to null
                                // for no selection. The date is sent in the same ISO form as in
                                // prefs, and null when unset.
                                authRepository.updateProfile(
                                    firstName,
                                    lastName,
                                    mapGender(gender),
                                    mapMarital(maritalStatus),
                                    birthDate?.toString(),
                                    city
                                )
                                snackbarHostState.showSnackbar("اطلاعات ذخیره شد")
                            } catch (e: Exception) {
                                // Any exception from updateProfile ends up here. The local prefs
                                // copy written above is kept either way.
                                snackbarHostState.showSnackbar("خطا در ذخیره اطلاعات")
                            }
                        }
                    },
                    enabled = isFormValid,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("ذخیره")
                }
            }

            // rememberDatePickerState sits inside this branch, so each opening of the dialog
            // creates a fresh state with no date preselected.
            if (showDatePicker) {
                val datePickerState = rememberDatePickerState()
                // The picker reports the chosen day as UTC midnight millis, so converting at UTC
                // gives back the same calendar day. For example, 0 millis gives 1970-01-01,
                // whereas a zone west of UTC would give the day before. Confirming with no
                // selection only closes the dialog.
                DatePickerDialog(
                    onDismissRequest = { showDatePicker = false },
                    confirmButton = {
                        TextButton(onClick = {
                            datePickerState.selectedDateMillis?.let { millis ->
                                birthDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                            }
                            showDatePicker = false
                        }) {
                            Text("تأیید")
                        }
                    }
                ) {
                    DatePicker(state = datePickerState)
                }
            }
        }
    }
}

// helper to copy uri content into internal storage and return path
// This is a suspend function so it can be called from a coroutine (for example inside scope.launch)
private suspend fun copyAvatarToInternalStorage(context: Context, uri: Uri): String {
    // Every pick overwrites this one fixed file. The load effect falls back to the same name when
    // prefs has no stored path.
    val file = File(context.filesDir, "avatar_profile.jpg")
    // The caller's try/catch turns this exception into the save-error snackbar.
    val input = context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open input stream for uri")
    // Use .use to ensure streams are closed (pure .use usage)
    input.use { inputStream ->
        FileOutputStream(file).use { outputStream ->
            inputStream.copyTo(outputStream)
        }
    }
     return file.absolutePath
 }

/**
 * Draws the label followed by an asterisk in the theme's error color. It is used as the label of
 * every field treated as required on this screen, which also includes the two dropdowns.
 */
@Composable
private fun Required(label: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text(label)
        Text(" *", color = MaterialTheme.colorScheme.error)
    }
}

/**
 * The expanded flag is local to each dropdown instance. The selected value passed in and out is
 * the displayed label itself; it is converted to a code only at save time by mapGender.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenderDropdown(selected: String?, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    val items = listOf("زن", "مرد")
    // onExpandedChange receives the toggled value when the anchor field is tapped, which opens and
    // closes the menu.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selected ?: "",
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            readOnly = true,
            label = { Required("جنسیت") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
        )
        // Choosing an item reports it through onSelect and then collapses the menu. Dismissing the
        // menu without choosing keeps the previous selection.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                DropdownMenuItem(text = { Text(item) }, onClick = {
                    onSelect(item)
                    expanded = false
                })
            }
        }
    }
}

/**
 * Same pattern as GenderDropdown. Its labels must stay in line with the strings matched in
 * mapMarital, or a chosen value will be sent as null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MaritalStatusDropdown(selected: String?, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    val items = listOf("مجرد", "متأهل")
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selected ?: "",
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            readOnly = true,
            label = { Required("وضعیت تأهل") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                DropdownMenuItem(text = { Text(item) }, onClick = {
                    onSelect(item)
                    expanded = false
                })
            }
        }
    }
}

/**
 * Example: the second dropdown label gives "m" and the first gives "f". Null or any other string
 * gives null, so a label edited in the dropdown without updating this mapping is sent as no value.
 */
private fun mapGender(uiValue: String?): String? = when (uiValue) {
    "مرد" -> "m"
    "زن" -> "f"
    else -> null
}

/**
 * The married value is accepted in two spellings, with and without the hamza. Both give "m", so a
 * value spelled either way maps the same.
 */
private fun mapMarital(uiValue: String?): String? = when (uiValue) {
    "مجرد" -> "s"
    "متأهل", "متاهل" -> "m"
    else -> null
}
