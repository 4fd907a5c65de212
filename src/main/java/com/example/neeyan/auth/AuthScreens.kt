/*
 * Draws the sign-in screens: role choice, phone entry, code entry, name entry and translator
 * login. Each screen keeps its own typed text in rememberSaveable state, so input survives
 * rotation, and passes it out only through its callbacks. Loading flags and server errors come in
 * as parameters, so the caller decides when a request is running or has failed. Every screen lays
 * out through AuthColumn, which forces right-to-left order. Three screens submit through
 * AuthButton, whose enabled rule joins the screen's non-blank check with the loading flag.
 */
package com.example.neeyan.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.neeyan.ServiceTile
import kotlinx.coroutines.Job

/**
 * Right-to-left column shared by the sign-in screens: a title, a hint and the screen's fields.
 */
@Composable
private fun AuthColumn(title: String, hint: String, content: @Composable () -> Unit) {
    // Rtl is provided over the whole column, so Alignment.Start puts content at the right edge
    // whatever the device's layout direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, style = MaterialTheme.typography.headlineSmall)
            Text(
                hint,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // The caller's fields follow the title and hint. The column's arrangement spaces every
            // child 16 dp apart.
            content()
        }
    }
}

/**
 * Full-width submit button that shows a spinner instead of its label while [isLoading].
 */
@Composable
private fun AuthButton(label: String, enabled: Boolean, isLoading: Boolean, onClick: () -> Unit) {
    // Disabled while loading as well as when enabled is false, so a second tap cannot fire onClick
    // during a request. For example, enabled=true with isLoading=true still gives a disabled
    // button.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The spinner takes the label's place rather than sitting beside it.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        } else {
            Text(label)
        }
    }
}

/**
 * Only routes the choice: each tile calls its callback, and nothing is stored here.
 */
@Composable
fun RoleSelectScreen(onNeeyanUser: () -> Unit, onTranslator: () -> Unit) {
    AuthColumn("به نیان خوش آمدی", "برای ادامه، نقش خودت را انتخاب کن.") {
        ServiceTile(
            title = "کاربر نیان",
            subtitle = "کاربر ناشنوا یا کم‌شنوا: ورود با شماره تلفن همراه.",
            icon = Icons.Default.Person,
            accentColor = MaterialTheme.colorScheme.primary,
            onClick = onNeeyanUser
        )
        ServiceTile(
            title = "مترجم زبان اشاره",
            subtitle = "ورود با نام کاربری و رمز عبوری که نیان به شما داده است.",
            icon = Icons.Default.AccessibilityNew,
            accentColor = Color(0xFF00796B),
            onClick = onTranslator
        )
    }
}

@Composable
fun PhoneInputScreen(isRequestingOtp: Boolean, onSendOtp: (String) -> Job) {
    // Starts empty and is kept by rememberSaveable across rotation.
    var phone by rememberSaveable { mutableStateOf("") }
    AuthColumn("ورود به نیان", "شماره تلفن همراه خود را وارد کنید تا کد تأیید برایتان ارسال شود.") {
        // Each edit is trimmed, so spaces typed or pasted around the number never reach onSendOtp,
        // and a field of only spaces stays empty.
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it.trim() },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("شماره تلفن همراه") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true
        )
        // Enabled once the number has any non-blank character; its format is not checked. The
        // returned Job is dropped, and the spinner follows isRequestingOtp from the caller.
        AuthButton("دریافت کد تأیید", phone.isNotBlank(), isRequestingOtp) { onSendOtp(phone) }
    }
}

@Composable
fun OtpVerifyScreen(
    phone: String,
    isVerifying: Boolean,
    serverError: String?,
    onBack: () -> Unit,
    onVerify: (String) -> Unit,
    onResend: () -> Unit
) {
    var code by rememberSaveable { mutableStateOf("") }
    AuthColumn("کد تأیید", "کد ارسال شده به شماره $phone را وارد کنید.") {
        // Both isError and the supporting text come from serverError, so the message shows only
        // while the caller keeps an error set. NumberPassword asks for a digit keyboard.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.trim() },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("کد تأیید") },
            isError = serverError != null,
            supportingText = serverError?.let { { Text(it) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true
        )
        // Verification needs a non-blank code; its length is not checked here.
        AuthButton("تأیید", code.isNotBlank(), isVerifying) { onVerify(code) }
        // Resend and back stay enabled even while a verify request runs.
        TextButton(onClick = onResend) { Text("ارسال دوباره کد") }
        TextButton(onClick = onBack) { Text("ویرایش شماره تلفن") }
    }
}

@Composable
fun ProfileInfoScreen(
    phone: String,
    isLoading: Boolean,
    onBack: () -> Unit,
    onSubmit: (String, String) -> Unit
) {
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    AuthColumn("اطلاعات شما", "نام و نام خانوادگی خود را برای حساب $phone وارد کنید.") {
        // Names are kept as typed, spaces included. The submit check uses isNotBlank, so a name of
        // only spaces cannot be sent.
        OutlinedTextField(
            value = firstName,
            onValueChange = { firstName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام") },
            singleLine = true
        )
        OutlinedTextField(
            value = lastName,
            onValueChange = { lastName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام خانوادگی") },
            singleLine = true
        )
        // Uses Button directly instead of AuthButton, with the same rule: both names non-blank and
        // not loading. ProfileInfoButtonContent draws the button's content from the loading flag.
        Button(
            onClick = { onSubmit(firstName, lastName) },
            enabled = firstName.isNotBlank() && lastName.isNotBlank() && !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            ProfileInfoButtonContent(isSubmitting = isLoading)
        }
        TextButton(onClick = onBack) { Text("بازگشت") }
    }
}

@Composable
fun TranslatorLoginScreen(
    isLoading: Boolean,
    onNavigateToRole: () -> Unit,
    onTranslatorLogin: (String, String) -> Job
) {
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    AuthColumn("ورود مترجم", "نام کاربری و رمز عبور خود را وارد کنید.") {
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام کاربری") },
            singleLine = true
        )
        // PasswordVisualTransformation masks only the shown text; onTranslatorLogin still gets the
        // real password.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("رمز عبور") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true
        )
        // Username and password are passed untrimmed, and the returned Job is dropped.
        AuthButton("ورود", username.isNotBlank() && password.isNotBlank(), isLoading) {
            onTranslatorLogin(username, password)
        }
        TextButton(onClick = onNavigateToRole) { Text("تغییر نقش") }
    }
}
